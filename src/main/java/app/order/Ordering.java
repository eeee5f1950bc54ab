/*
 * Declares an empty final class with no fields or methods.
 */
package app.order;

public final class Ordering {
}
