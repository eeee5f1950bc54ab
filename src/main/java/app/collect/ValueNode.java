package app.collect;

/**
 * One name/value pair in a singly linked list.
 */
public final class ValueNode {
    public String name;
    public Object value;
    public ValueNode next;
}
