package androidx.compose.material3.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.Coroutines
import kotlin.coroutines.Continuation

/** The app's own flow helper. */
object FlowHelper {
    /** Collects [source] into [collector]; returns the end value or COROUTINE_SUSPENDED. */
    @JvmStatic
    fun collect(source: Flow<Any?>, collector: FlowCollector<Any?>, completion: Continuation<Any?>): Any? =
        Coroutines.start(completion) { source.collect(collector) }
}
