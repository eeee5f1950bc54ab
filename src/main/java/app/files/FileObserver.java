/*
 * Callbacks that report a file being added, changed or removed.
 */
package app.files;

import java.io.File;

public interface FileObserver {
    void onFileAdded(File file);
    void onFileChanged(File file);
    void onFileRemoved(File file);
}
