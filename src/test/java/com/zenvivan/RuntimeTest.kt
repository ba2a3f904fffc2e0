/*
 * Plain JUnit checks of a SuspendFunction that suspends partway through its body, and of the flow
 * concurrency default. The first test keeps the continuation captured by
 * suspendCoroutineUninterceptedOrReturn, so it can resume the frame later and see the result reach
 * the completion passed to run.
 */
package com.zenvivan

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import unnamed.FlowDefaults
import unnamed.SuspendFunction
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class RuntimeTest {
    @Test
    fun suspendedFrameResumesLaterAndHandsItsResultOn() {
        var pending: Continuation<String>? = null
        // The body parks its continuation in pending, suspends, and appends arg to the value it is
        // resumed with.
        val function = SuspendFunction { arg ->
            suspendCoroutineUninterceptedOrReturn<String> { pending = it; COROUTINE_SUSPENDED } + arg
        }
        val results = mutableListOf<Result<Any?>>()
        val completion = Continuation<Any?>(EmptyCoroutineContext) { results += it }

        // Nothing reaches completion until resume, and resuming with done delivers done! once.
        assertSame(COROUTINE_SUSPENDED, function.run("!", completion))
        assertEquals(0, results.size)
        pending!!.resume("done")
        assertEquals(Result.success<Any?>("done!"), results.single())

        function.run("?", completion)
        // An exception passed to resume reaches completion as a failure that keeps its message.
        pending!!.resumeWithException(IllegalStateException("offline"))
        assertEquals("offline", results[1].exceptionOrNull()!!.message)
    }

    @Test
    fun flowConcurrencyDefaultsToTheConfiguredSixteen() {
        assertEquals(16, FlowDefaults.defaultConcurrency)
    }
}
