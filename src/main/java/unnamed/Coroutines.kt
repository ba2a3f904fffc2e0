package unnamed

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

typealias CoroutineStep = Continuation<Any?>
typealias CoroutineScope = kotlinx.coroutines.CoroutineScope
typealias ValueTriple = Triple<Any?, Any?, Any?>
typealias ValuePair = Pair<String, String>

object CoroutineSingletons {
    @JvmField
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}

object SuspendState {
    @JvmField
    val COROUTINE_SUSPENDED: Any = CoroutineSingletons.COROUTINE_SUSPENDED

    /** The state of a [ResumeGuard] that was neither resumed nor asked for its result yet. */
    @JvmField
    val UNDECIDED = Any()
}

object ResultChecks {
    /** Rethrows the exception of a failed result that a resume hands to invokeSuspend. */
    @JvmStatic
    fun throwOnFailure(result: Any?) {
        // Anything that is not a Result, that is, a plain success value, passes through.
        if (result is Result<*>) result.getOrThrow()
    }
}

object ContinuationUtil {
    /** Wraps [continuation] so that it resumes on its context's dispatcher. */
    fun intercepted(continuation: Continuation<Any?>): Continuation<Any?> =
        continuation.context[ContinuationInterceptor]?.interceptContinuation(continuation) ?: continuation
}

enum class StartMode { DEFAULT, LAZY, ATOMIC, UNDISPATCHED }

object Coroutines {
    /** Runs [block] in a child scope and returns its result once its children are done. */
    suspend fun scoped(block: TwoArgFunction): RefreshResult? = coroutineScope { call(this, block) } as RefreshResult?

    /** Calls a (scope, continuation) lambda from suspend code. */
    suspend fun call(scope: kotlinx.coroutines.CoroutineScope, block: TwoArgFunction): Any? =
        suspendCoroutineUninterceptedOrReturn { block.invoke(scope, it) }

    /** Starts [body] with an explicit continuation; returns its value or COROUTINE_SUSPENDED. */
    @JvmStatic
    fun start(completion: Continuation<Any?>, body: suspend () -> Any?): Any? =
        body.startCoroutineUninterceptedOrReturn(completion)
}

object ScopeRunner {
    fun runScoped(block: TwoArgFunction, completion: Continuation<Any?>): Any? =
        Coroutines.start(completion) { coroutineScope { Coroutines.call(this, block) } }
}

object ScopeBuilders {
    /**
     * A null scope throws NullPointerException here.
     */
    fun async(scope: CoroutineScope?, block: TwoArgFunction) = DeferredTask(scope!!.async { Coroutines.call(this, block) })
}

/** A started async child; await and awaitResult give its value or COROUTINE_SUSPENDED. */
class DeferredTask(@JvmField val deferred: Deferred<Any?>) {
    /**
     * The start is not intercepted, so it runs on the caller's thread up to the first suspension.
     */
    fun await(completion: Continuation<Any?>): Any? = Coroutines.start(completion) { deferred.await() }

    fun awaitResult(completion: Continuation<Any?>): Any? = await(completion)
}

/**
 * Lets a callback resume [delegate] before or after [result] is asked: a resume that came first is
 * returned by result at once, a later one goes on to the delegate.
 */
class ResumeGuard(private val delegate: Continuation<Any?>, initial: Any?) : Continuation<Any?> {
    private var state: Any? = initial

    override val context: CoroutineContext
        get() = delegate.context

    override fun resumeWith(result: Result<Any?>) {
        // The lock makes a resume and a result call agree on which one came first.
        synchronized(this) {
            if (state === SuspendState.UNDECIDED) {
                state = result
                return
            }
        }
        // The delegate is resumed outside the lock, so its code never runs while this guard is
        // held.
        delegate.resumeWith(result)
    }

    @Suppress("UNCHECKED_CAST")
    fun result(): Any? = synchronized(this) {
        val current = state
        if (current === SuspendState.UNDECIDED) {
            // From now on, a resume goes straight to the delegate instead of being stored.
            state = SuspendState.COROUTINE_SUSPENDED
            SuspendState.COROUTINE_SUSPENDED
        } else {
            (current as Result<Any?>).getOrThrow()
        }
    }
}

/**
 * A suspend function run over [SuspendingCallState] frames: when a frame is resumed (the sign bit
 * of its label set), the owner returns the frame's result, which the frame hands on to its completion.
 */
open class SuspendFunction(private val body: suspend (Any?) -> Any?) {
    open fun run(arg: Any?, continuation: Continuation<Any?>): Any? {
        val frame = continuation as? SuspendingCallState
        // A set sign bit marks a frame being resumed; label 0x80000001 is cleared to 1, so the
        // next call starts a fresh run.
        if (frame != null && frame.label and Int.MIN_VALUE != 0) {
            frame.label = frame.label and Int.MAX_VALUE
            // A failed resume is rethrown here, not returned as a value.
            ResultChecks.throwOnFailure(frame.result)
            return frame.result
        }
        return body.startCoroutineUninterceptedOrReturn(arg, SuspendingCallState(this, continuation))
    }
}
