package util

/** A value computed on first use. */
interface Lazy<out T> {
    fun getValue(): T
}
