package logging

import android.util.Log

/**
 * Writes messages to android.util.Log under [tag] while [enabled]; callers check [enabled] first.
 */
class Logger {
    var enabled = true
    var tag = "Logger"

    fun print(msg: String, level: Char) {
        val priority = when (level) {
            'v' -> Log.VERBOSE
            'd' -> Log.DEBUG
            'i' -> Log.INFO
            'w' -> Log.WARN
            else -> Log.ERROR
        }
        Log.println(priority, tag, msg)
    }

    companion object {
        /** The app-wide logger. */
        @JvmField
        val instance = Logger()
    }
}
