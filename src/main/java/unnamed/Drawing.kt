package unnamed

import android.graphics.Paint
import android.os.SystemClock
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation
import kotlin.math.min

/** A draw scope over an android Canvas (none when only recording) of a packed [size]. */
open class Canvas(private val canvas: android.graphics.Canvas?, private val size: Long) {
    /**
     * One Paint serves every draw call, so each call sets the colour, style and width it needs
     * before drawing, because the last call may have left different values.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun size(): Long = size

    open fun drawLine(color: Long, start: Long, end: Long, strokeWidth: Float) {
        paint.color = Converters.argb(color)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        // When there is no android Canvas (recording only), the paint is still set up but nothing
        // is drawn.
        canvas?.drawLine(Offsets.x(start), Offsets.y(start), Offsets.x(end), Offsets.y(end), paint)
    }

    open fun drawCircle(radius: Float, color: Long, center: Long) {
        paint.color = Converters.argb(color)
        paint.style = Paint.Style.FILL
        canvas?.drawCircle(Offsets.x(center), Offsets.y(center), radius, paint)
    }

    companion object {
        /** A filled circle on [target]; mask 120 = style, blend and the rest defaulted. */
        @JvmStatic
        fun drawCircle(radius: Float, mask: Int, color: Long, center: Long, target: Canvas) = target.drawCircle(radius, color, center)
    }
}

/** A falling line: fractions of the canvas ([phase], [x]), speed in canvas heights per second, [length] in px. */
class RingSpec(@JvmField val phase: Float, @JvmField val speed: Float, @JvmField val x: Float, @JvmField val length: Float)

/** A swaying circle: like [RingSpec] with a [radius] in px. */
class WaveSpec(@JvmField val phase: Float, @JvmField val speed: Float, @JvmField val x: Float, @JvmField val radius: Float)

interface ValueProvider {
    val value: Any?
}

/** Seconds since creation (Float), on the uptime clock that frames use. */
class ElapsedTimer : ValueProvider {
    private val start = SystemClock.uptimeMillis()
    /**
     * For example, 2500 ms after creation this reads 2.5f. The uptime clock does not advance
     * during deep sleep.
     */
    override val value: Any get() = (SystemClock.uptimeMillis() - start) / 1000f
}

object MatrixFactory {
    /** A 4x4 identity, column-major. */
    @JvmStatic
    fun create() = FloatArray(16).also { for (i in 0..15 step 5) it[i] = 1f }
}

object MatrixMath {
    /** Writes the inverse of [src] into [dst]; false when [src] is singular. */
    @JvmStatic
    fun invert(src: FloatArray, dst: FloatArray) = android.opengl.Matrix.invertM(dst, 0, src, 0)
}

fun interface Easing {
    fun transform(fraction: Float): Float
}

/** A cubic Bézier from (0,0) to (1,1) through (a,b) and (c,d). */
class CubicEasing(private val a: Float, private val b: Float, private val c: Float, private val d: Float) : Easing {
    /**
     * One coordinate of the curve with end points 0 and 1: 3·p1·(1−t)²·t + 3·p2·(1−t)·t² + t³.
     */
    private fun at(p1: Float, p2: Float, t: Float) = 3 * p1 * (1 - t) * (1 - t) * t + 3 * p2 * (1 - t) * t * t + t * t * t

    override fun transform(fraction: Float): Float {
        var low = 0f
        var high = 1f
        // Bisects for the t whose x equals the fraction. 24 halvings narrow t to 2^-24 (about
        // 6e-8), close to Float precision. This relies on x rising with t, which holds when a and
        // c lie in 0..1.
        repeat(24) { val mid = (low + high) / 2; if (at(a, c, mid) < fraction) low = mid else high = mid }
        // The midpoint of the final interval is the t used to give the eased y.
        return at(b, d, (low + high) / 2)
    }
}

object Easings {
    val standard: Easing = CubicEasing(0.4f, 0f, 0.2f, 1f)
    val linear = Easing { it }
}

class TweenSpec(val durationMs: Int, val easing: Easing)

/** A tween over [durationMs]; mask 2: no delay. */
fun Vectors.tween(durationMs: Int, mask: Int, easing: Easing) = TweenSpec(durationMs, easing)

/** A Float state that animates towards a target. */
class Animatable(initial: Float) : StateHolder(initial) {
    companion object {
        /**
         * Moves [anim] to [target] over the spec's duration, one step a frame, then resumes [continuation];
         * returns COROUTINE_SUSPENDED, or Unit at once when the value is already there.
         */
        @JvmStatic
        fun animateTo(anim: Animatable, target: Any?, spec: TweenSpec, continuation: Continuation<Any?>, mask: Int): Any? {
            // Both values must be Floats, or the cast throws ClassCastException.
            val from = anim.value as Float
            val to = target as Float
            // Returns Unit without starting the coroutine, so no frame runs and the value is left
            // as it is.
            if (from == to) return Unit
            return Coroutines.start(continuation) {
                val start = System.nanoTime()
                do {
                    // Nanoseconds / 1e6 gives ms, then this is divided by the duration and capped
                    // at 1. For example, 150 ms into a 300 ms tween gives 0.5.
                    val fraction = min(1f, (System.nanoTime() - start) / 1e6f / spec.durationMs)
                    // The last step sets exactly [to], so rounding in the easing never leaves the
                    // value short of the target.
                    anim.value = if (fraction == 1f) to else from + (to - from) * spec.easing.transform(fraction)
                    // About one 60 Hz frame between steps, with no wait after the final step.
                    if (fraction < 1f) delay(16)
                } while (fraction < 1f)
                Unit
            }
        }
    }
}

class AnimatedValues(alpha: Float = 0f, scale: Float = 0f, offset: Float = 0f) {
    val alpha = Animatable(alpha)
    val scale = Animatable(scale)
    val offset = Animatable(offset)
}
