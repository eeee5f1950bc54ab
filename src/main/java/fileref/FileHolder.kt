/*
 * Wraps a File so that equality and hashing follow the wrapped file, which lets holders serve as
 * keys.
 */
package fileref

import java.io.File

class FileHolder(val file: File) {
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is FileHolder) return false
        return file == other.file
    }
    override fun hashCode(): Int {
        return file.hashCode()
    }
}
