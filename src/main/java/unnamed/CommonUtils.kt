package unnamed

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object CommonUtils {
    /** The content of the widget's fixed side column: nothing. */
    @JvmField
    val defaultContent: ThreeArgFunction = object : ThreeArgFunction {
        override fun apply(first: Any?, second: Any?, third: Any?): Any = VoidResult.INSTANCE
    }

    /** Writes the 3x3 [matrix] as a column-major 4x4 into [dst]. */
    @JvmStatic
    fun copyMatrix(matrix: android.graphics.Matrix, dst: FloatArray) {
        val v = FloatArray(9).also { matrix.getValues(it) }
        // Android's values are row-major, so translation v[2], v[5] lands at indices 12 and 13;
        // dst needs at least 16 floats or copyInto throws.
        floatArrayOf(v[0], v[3], 0f, v[6], v[1], v[4], 0f, v[7], 0f, 0f, 1f, 0f, v[2], v[5], 0f, v[8]).copyInto(dst)
    }

    /** Starts [block] as a child of [scope]; with UNDISPATCHED it runs at once until it suspends. */
    @JvmStatic
    fun launch(scope: kotlinx.coroutines.CoroutineScope, context: CoroutineContext?, start: StartMode, block: TwoArgFunction, mask: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, CoroutineStart.valueOf(start.name)) { Coroutines.call(this, block) }
}
