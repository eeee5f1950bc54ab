/*
 * Declares one method that takes a library name and returns a boolean.
 */
package app.loader;

public interface NativeLoader {
    boolean loadLibrary(String name);
}
