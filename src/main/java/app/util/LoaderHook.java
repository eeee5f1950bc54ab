/*
 * Declares one no-argument method, get, that returns an Object.
 */
package app.util;

public interface LoaderHook {
    Object get();
}
