/*
 * Each helper throws a fixed exception type and returns Nothing, so a call can stand where a value
 * is expected. CoreHelpers.lazy only hands its mode and initializer to kotlin.lazy.
 */
package unnamed

/** Error helpers: each throws the exception its name says. */
object Errors {
    /**
     * The message is fixed and does not depend on the caller.
     */
    fun missingValue(): Nothing = throw NoSuchElementException("Collection contains no element matching the predicate.")

    fun unmatchedBranch(): Nothing = throw NoWhenBranchMatchedException()

    fun illegalState(message: String): Nothing = throw IllegalStateException(message)

    fun illegalArgument(message: String): Nothing = throw IllegalArgumentException(message)
}

/**
 * Both functions throw IllegalStateException with the given message, the same as
 * Errors.illegalState.
 */
object Failures {
    fun error(message: String): Nothing = throw IllegalStateException(message)

    fun stateError(message: String): Nothing = throw IllegalStateException(message)
}

object CoreHelpers {
    fun throwIllegalState(message: String): Nothing = throw IllegalStateException(message)

    fun <T> lazy(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> = kotlin.lazy(mode, initializer)
}

object Checks {
    /** Throws IllegalArgumentException with [message] unless [condition] holds. */
    fun verify(message: String, condition: Boolean) {
        if (!condition) throw IllegalArgumentException(message)
    }
}
