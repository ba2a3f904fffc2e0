/*
 * Colour helpers for tinting: reading theme colour attributes, building disabled colours,
 * alpha-compositing two ARGB ints and creating Porter-Duff tint filters, plus state sets and small
 * holder types. Theme reads go through obtainStyledAttributes on the given Context, and each typed
 * array is recycled once its value is taken. The blending maths works on packed ARGB ints through
 * android.graphics.Color.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.TypedValue

/** Theme colour attributes and the state sets of the tint lists. */
object ThemeColors {
    /**
     * A negative attribute id in a state set matches when that state is absent, so this set
     * selects views that are not enabled.
     */
    val disabledState = intArrayOf(-android.R.attr.state_enabled)
    val pressedState = intArrayOf(android.R.attr.state_pressed)
    val focusedState = intArrayOf(android.R.attr.state_focused)
    val checkedState = intArrayOf(android.R.attr.state_checked)
    val emptyState = IntArray(0)

    fun colorStateList(ctx: Context, attr: Int): ColorStateList? =
        ctx.obtainStyledAttributes(intArrayOf(attr)).run { getColorStateList(0).also { recycle() } }

    fun color(ctx: Context, attr: Int): Int = ctx.obtainStyledAttributes(intArrayOf(attr)).run { getColor(0, 0).also { recycle() } }

    /** The attribute's colour with its alpha scaled by the theme's android:disabledAlpha. */
    fun disabledColor(ctx: Context, attr: Int): Int {
        val alpha = TypedValue().also { ctx.theme.resolveAttribute(android.R.attr.disabledAlpha, it, true) }.float
        val c = color(ctx, attr)
        // Keeps the RGB bits and replaces only the alpha: for 0xFF2196F3 and a disabledAlpha of
        // 0.5, round(255 * 0.5) = 128 gives 0x802196F3.
        return (c and 0xffffff) or (Math.round(Color.alpha(c) * alpha) shl 24)
    }
}

object ColorResources {
    fun stateList(ctx: Context, colorRes: Int): ColorStateList? = ctx.getColorStateList(colorRes)
}

object ColorBlending {
    /** [fg] composited over [bg] (source-over, alpha included). */
    fun composite(fg: Int, bg: Int): Int {
        val fa = Color.alpha(fg)
        val ba = Color.alpha(bg)
        val a = 255 - (255 - ba) * (255 - fa) / 255
        // The a == 0 guard avoids dividing by zero when both colours are fully transparent; with
        // fg red 255 at alpha 128 over an opaque black bg, a = 255 and red = 255*255*128 /
        // (255*255) = 128.
        fun part(f: Int, b: Int) = if (a == 0) 0 else (255 * f * fa + b * ba * (255 - fa)) / (a * 255)
        return Color.argb(a, part(Color.red(fg), Color.red(bg)), part(Color.green(fg), Color.green(bg)), part(Color.blue(fg), Color.blue(bg)))
    }
}

object TintFilters {
    val DEFAULT_MODE = PorterDuff.Mode.SRC_IN
    fun create(color: Int, mode: PorterDuff.Mode) = PorterDuffColorFilter(color, mode)
}

class DrawableLoader {
    fun getDrawable(ctx: Context, resId: Int): Drawable? = ctx.getDrawable(resId)
}

/** Text-toolbar options are their indices: 0 copy, 1 paste, 2 cut, 3 select all. */
object MenuOptions {
    fun indexOf(option: Int) = option
}

typealias MenuCallback = () -> Unit

// Holders of AlertRefreshUseCase kinds 2 and 4.
interface Subject
object InitialState { val VALUE = Any() }
typealias ValueInitializer = () -> Any?
object LazyState { val UNINITIALIZED = Any() }
