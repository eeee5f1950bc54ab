package app.nativeload;

import app.loader.NativeLoader;
import app.loader.SoLoaderFlags;
import app.util.LoaderHook;

import android.util.Log;

import com.facebook.soloader.SoLoader;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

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
        Boolean isAlreadyLoaded = null;
        if (SoLoader.d == null) {
            SoLoader.c.readLock().lock();
            try {
                if (SoLoader.d == null) {
                    // When java.vendor.url is not the Android value, loading goes through
                    // System.loadLibrary while holding the SoLoader class lock.
                    if (!"http://www.android.com/".equals(System.getProperty("java.vendor.url"))) synchronized (SoLoader.class) {
                        // Despite its name, this is true when the name is absent from SoLoader.h,
                        // and only then is System.loadLibrary called.
                        isAlreadyLoaded = !SoLoader.h.contains(name);
                        if (isAlreadyLoaded) System.loadLibrary(name);
                    }
                    else if (!SoLoader.j()) throw new IllegalStateException("SoLoader.init() not yet called");
                }
            } finally {
                SoLoader.c.readLock().unlock();
            }
        }

        boolean loaded;
        // A value set off Android is returned as is, with no SoLoader load.
        if (isAlreadyLoaded != null) {
             loaded = isAlreadyLoaded;
        } else if (!SoLoader.k) {
            loaded = SoLoaderFlags.loadLibrary(name);
        } else {
            if (SoLoader.n != 2) {
            }

            // Maps the short name to the platform file name, for example "foo" to "libfoo.so" on
            // Android.
            String mappedName = System.mapLibraryName(name);
            loaded = false;
            boolean shouldSkipLoad;
            // Loads again as long as the application so source reports an update during a failed load.
            do {
                try {
                    loaded = SoLoader.k(mappedName, name, 0, null);
                    break;
                } catch (UnsatisfiedLinkError ule) {
                    // Read before taking the write lock, so an increment by any thread shows in
                    // the check below.
                    int stateBefore = SoLoader.e.get();
                    SoLoader.c.writeLock().lock();
                    try {
                        if (SoLoader.g != null && SoLoader.g.c()) {
                            Log.w("SoLoader", "sApplicationSoSource updated during load: " + mappedName + ", attempting load again.");
                            SoLoader.e.getAndIncrement();
                            shouldSkipLoad = true;
                        } else {
                            shouldSkipLoad = false;
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }finally {
                        SoLoader.c.writeLock().unlock();
                    }

                    // An unchanged counter rethrows the original error. If another thread changed
                    // it while no update was seen here, the loop ends and false is returned.
                    if (SoLoader.e.get() == stateBefore) {
                        throw ule;
                    }
                }
            } while (shouldSkipLoad);
        }
        return loaded;
    }

    @Override
    public Object get() {
        return true;
    }
}
