package unnamed

/** Suspending block whose body never completes normally. */
val placeholderSuspendLambda: suspend () -> Unit = {
    throw NullPointerException()
}
