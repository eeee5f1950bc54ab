package util

object StringFormatter {
    /** Joins a message prefix and a number, e.g. "negative size: " and -1. */
    @JvmStatic
    fun concat(prefix: String, value: Int): String = prefix + value

    /** Accepts a bound value as it is: the bindings keep no typed variable, so null passes too. */
    @JvmStatic
    fun verify(value: Any?): Any? = value
}
