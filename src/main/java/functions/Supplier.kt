package functions

/** A function that takes nothing and gives a value. */
typealias Supplier<T> = () -> T
