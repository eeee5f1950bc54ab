/*
 * Computes the value on the first getValue call and caches it. There is no locking, so concurrent
 * first calls may each run the initializer.
 */
package util

import functions.Supplier
import java.io.Serializable

@PublishedApi
internal class UnsynchronizedLazy<out T>(initializer: Supplier<T>) : Lazy<T>, Serializable {
    private var initializer: Supplier<T>? = initializer
    private var value: Any? = UninitializedValue

    override fun getValue(): T {
        if (value === UninitializedValue) {
            value = initializer!!.invoke()
            initializer = null
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    override fun toString(): String = if (value !== UninitializedValue) value.toString() else "Lazy value not initialized yet."

}
