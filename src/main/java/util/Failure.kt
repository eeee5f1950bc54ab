package util

import java.io.Serializable

/**
 * A wrapper that represents the failed state.
 *
 * @param exception the exception that caused the failure.
 */
class Failure(val exception: Throwable) : Serializable {
    /**
     * Failures are equal when their exceptions are equal, which for most Throwables means the same
     * instance.
     */
    override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
    override fun hashCode(): Int = exception.hashCode()
    override fun toString(): String = "Failure($exception)"
}
