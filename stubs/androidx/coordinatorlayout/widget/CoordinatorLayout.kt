// Stand-in for androidx.coordinatorlayout.widget.CoordinatorLayout (androidx.coordinatorlayout): only what the app calls; the last insets and the status-bar flag are public here.
package androidx.coordinatorlayout.widget

import android.content.Context
import android.view.ViewGroup

open class CoordinatorLayout(context: Context) : ViewGroup(context) {
    @JvmField var mLastInsets: Any? = null
    @JvmField var mDrawStatusBarBackground = false

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Each child fills the layout, unlike the library, which applies behaviors and gravity.
        for (i in 0 until childCount) getChildAt(i).layout(0, 0, r - l, b - t)
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?) = p is LayoutParams
    override fun generateDefaultLayoutParams() = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    override fun generateLayoutParams(p: ViewGroup.LayoutParams) = LayoutParams(p.width, p.height)

    /** Layout params of a child, with its behaviour. */
    class LayoutParams(width: Int, height: Int) : MarginLayoutParams(width, height) {
        var behavior: Any? = null
    }
}
