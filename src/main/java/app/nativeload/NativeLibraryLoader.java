package app.nativeload;

import app.loader.NativeLoader;
import app.util.LoaderHook;

import com.facebook.soloader.SoLoader;

public final class NativeLibraryLoader implements NativeLoader, LoaderHook {
    public static NativeLibraryLoader instance;

    /**
     * Loads a native library through SoLoader, falling back to System.loadLibrary when not
     * running on Android and SoLoader has no sources.
     * @param name the short name of the library.
     * @return the result reported by the loading path that was taken.
     */
    @Override
    public boolean loadLibrary(String name) {
        return SoLoader.loadLibrary(name);
    }

    @Override
    public Object get() {
        return true;
    }
}
