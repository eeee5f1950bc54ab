/*
 * Declares one no-argument method, invoke, that returns an Object.
 */
package app.base;

public interface Supplier {
    Object invoke();
}
