package app.util;

import app.collect.ValueNode;

import java.util.Arrays;

/**
 * Builds a string of the form {@code ClassName{name=value, name=value}} from added name/value pairs.
 */
public final class ToStringHelper {
    private final String className;
    /**
     * The head is an empty sentinel that is never printed; toString starts from its next node.
     */
    public final ValueNode holderHead = new ValueNode();
    /**
     * Always points at the last node, so each append is constant time.
     */
    public ValueNode holderTail = holderHead;

    /**
     * Use {@link Preconditions#toStringHelper(Object)} to create an instance.
     */
    public ToStringHelper(String className) {
        this.className = className;
    }

    public void addInt(String paramName, int paramValue) {
        addHolder(String.valueOf(paramValue), paramName);
    }

    public void addLong(String paramName, long paramValue) {
        addHolder(String.valueOf(paramValue), paramName);
    }

    public void addBoolean(String paramName, boolean paramValue) {
        addHolder(String.valueOf(paramValue), paramName);
    }

    /**
     * Appends a name/value pair to the end of the list.
     */
    public void addHolder(Object paramValue, String paramName) {

        ValueNode holder = new ValueNode();
        holderTail.next = holder;
        holderTail = holder;
        holder.value = paramValue;
        holder.name = paramName;
    }

    /**
     * Returns the class name followed by the added pairs in braces, separated by ", ".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(32);
        builder.append(className).append('{');
        String separator = "";

        for (ValueNode holder = holderHead.next; holder != null; holder = holder.next) {
            Object value = holder.value;

            builder.append(separator);

            String name = holder.name;
            // A null name prints the value alone, with no "=".
            if (name != null) {
                builder.append(name).append('=');
            }
            if (value != null && value.getClass().isArray()) {
                // Arrays are printed by content, with the enclosing brackets of the wrapper array cut off.
                String arrayString = Arrays.deepToString(new Object[] {value});
                // For int[]{1, 2} the wrapper gives "[[1, 2]]", and cutting the outer brackets
                // leaves "[1, 2]".
                builder.append(arrayString, 1, arrayString.length() - 1);
            } else {
                // A null value prints as "null".
                builder.append(value);
            }
            // Empty before the first pair, so the output reads like "Foo{a=1, b=[1, 2]}", or
            // "Foo{}" with no pairs.
            separator = ", ";
        }

        builder.append('}');
        return builder.toString();
    }


}
