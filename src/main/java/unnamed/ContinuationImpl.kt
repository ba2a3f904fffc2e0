package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * A continuation frame. Each resume runs [invokeSuspend] with the raw result (the value, or the
 * failed Result that ResultChecks.throwOnFailure rethrows) and, unless it suspends again, hands
 * the outcome on to the completion.
 */
abstract class ContinuationImpl(@JvmField val completion: Continuation<Any?>?) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            // A failure is passed as the Result object itself, so that invokeSuspend's
            // throwOnFailure rethrows it inside the frame.
            val value = invokeSuspend(if (result.isSuccess) result.getOrNull() else result)
            // The frame will be resumed again later, so its completion must not hear anything yet.
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // The completion must be non-null once the body finishes.
        completion!!.resumeWith(outcome)
    }
}
