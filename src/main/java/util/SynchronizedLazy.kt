/*
 * Computes a value once, on the first getValue call. A volatile read returns a stored value
 * without locking. Otherwise the lock is taken and the value is checked again, so concurrent
 * callers run the initializer at most once.
 */
package util

import functions.Supplier
import java.io.Serializable

/**
 * Synchronized implementation of [Lazy].
 */
@PublishedApi
internal class SynchronizedLazy<out T>(initializer: Supplier<T>) : Lazy<T>, Serializable {
    private var initializer: Supplier<T>? = initializer
    @Volatile private var value: Any? = UninitializedValue
    private val lock = this

    override fun getValue(): T {
        val _v1 = value
        if (_v1 !== UninitializedValue) {
            @Suppress("UNCHECKED_CAST")
            return _v1 as T
        }

        return synchronized(lock) {
            val _v2 = value
            if (_v2 !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST") (_v2 as T)
            } else {
                val typedValue = initializer!!.invoke()
                value = typedValue
                // Dropping the initializer lets whatever it captured be released once it has run.
                initializer = null
                typedValue
            }
        }
    }

    override fun toString(): String = if (value !== UninitializedValue) value.toString() else "Lazy value not initialized yet."
}
