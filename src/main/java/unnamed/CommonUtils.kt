package unnamed

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object CommonUtils {
    /** Starts [block] as a child of [scope]; with UNDISPATCHED it runs at once until it suspends. */
    @JvmStatic
    fun launch(scope: kotlinx.coroutines.CoroutineScope, context: CoroutineContext?, start: StartMode, block: TwoArgFunction, mask: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, CoroutineStart.valueOf(start.name)) { Coroutines.call(this, block) }
}
