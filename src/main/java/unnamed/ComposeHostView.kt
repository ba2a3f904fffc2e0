/*
 * Renders a composition as ordinary Android views. UiComposer builds a UiNode tree from the
 * content block, and render maps each node kind to a view: LinearLayout, TextView, ImageView,
 * CanvasView, EditText or a plain View. It turns the node's modifiers into layout params, padding,
 * backgrounds, click, swipe and accessibility handling, and scroll wrappers. When the composer
 * reports a change, a recompose is posted to the main looper. Each pass discards every child view
 * and builds new ones, so between passes only what the node tree holds, plus scroll offsets kept
 * in ScrollPosition, carries over.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.foundation.BackgroundElement
import androidx.compose.foundation.ClickableElement
import androidx.compose.foundation.FocusableElement
import androidx.compose.foundation.IndicationModifierElement
import androidx.compose.foundation.ScrollingLayoutElement
import kotlin.math.abs

/**
 * Composes its content into plain Android views (top-level nodes are stacked) and composes the
 * whole content again, on the main thread, when a StateHolder read while composing changes.
 */
open class ComposeHostView(context: Context) : FrameLayout(context) {
    private val composer = UiComposer()
    private val main = Handler(Looper.getMainLooper())
    private var content: TwoArgFunction? = null
    private var parentContext: CompositionParent? = null
    private var pending = false

    init {
        // Coalesces changes: any that arrive before the posted pass runs add no further post, so
        // they produce one recompose.
        composer.onChange = Runnable {
            synchronized(this) { if (pending) return@Runnable else pending = true }
            // pending is cleared before recomposing, so a change made during the pass schedules
            // another one.
            main.post { synchronized(this) { pending = false }; recompose() }
        }
    }

    fun setParentCompositionContext(parent: CompositionParent?) {
        parentContext = parent
    }

    /**
     * Composes at once on the calling thread, while later changes recompose on the main thread.
     */
    fun setContent(content: TwoArgFunction) {
        this.content = content
        recompose()
    }

    private fun recompose() {
        // Without content a change does nothing, and the current views stay.
        val block = content ?: return
        val tree = composer.compose(block)
        removeAllViews()
        for (node in tree.children) addView(render(node, null))
    }

    /**
     * Converts dp to whole pixels, for example 8 dp at density 2 gives 16 px.
     */
    private fun px(dp: Float) = (dp * resources.displayMetrics.density).toInt()

    /** The view of [node] with its layout params; [parent] is the kind of the containing node (null at the root). */
    @Suppress("UNCHECKED_CAST")
    private fun render(node: UiNode, parent: NodeKind?): View {
        val view = when (node.kind) {
            NodeKind.COLUMN, NodeKind.ROW -> LinearLayout(context).apply {
                val column = node.kind == NodeKind.COLUMN
                orientation = if (column) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
                // For a column a is the vertical setting and b the horizontal one, and a row swaps
                // them; 1 centres, anything else means top or start. For example, a row with a=1
                // and b=0 gets CENTER_HORIZONTAL or TOP.
                val (vertical, horizontal) = if (column) node.a to node.b else node.b to node.a
                gravity = (if (vertical == 1) Gravity.CENTER_VERTICAL else Gravity.TOP) or
                    (if (horizontal == 1) Gravity.CENTER_HORIZONTAL else Gravity.START)
                // Each child receives this node's kind, so its width and height modifiers know
                // which axis carries weight.
                for (child in node.children) addView(render(child, node.kind))
            }
            NodeKind.TEXT -> TextView(context).apply {
                text = node.value as String?
                maxLines = node.a
                // Every style part is optional; any non-null weight gives bold.
                node.style?.color?.let { setTextColor(Converters.argb(it.color)) }
                node.style?.fontSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, PackedUnit.valueOf(it.size)) }
                if (node.style?.weight != null) typeface = Typeface.DEFAULT_BOLD
            }
            NodeKind.IMAGE -> ImageView(context).apply { setImageResource(node.value as Int) }
            NodeKind.CANVAS -> CanvasView(context, node.value as FrameAction)
            NodeKind.FIELD -> EditText(context).apply {
                // A field node's value pairs the hint with the callback that receives the
                // submitted text.
                val (hint, onSubmit) = node.value as Pair<String, (String) -> Unit>
                this.hint = hint
                isSingleLine = true
                imeOptions = EditorInfo.IME_ACTION_SEARCH
                // Enter sends a down and an up event; only one submit is wanted.
                setOnEditorActionListener { field, _, event ->
                    if (event == null || event.action == KeyEvent.ACTION_DOWN) onSubmit(field.text.toString())
                    // The action is always reported as consumed, so the default editor action does
                    // not also run.
                    true
                }
            }
            NodeKind.SPACER -> View(context)
        }
        // Like a Compose row or column, one with weighted children takes all the room on its axis.
        val fills = view is LinearLayout && (0 until view.childCount).any { (view.getChildAt(it).layoutParams as LinearLayout.LayoutParams).weight > 0f }
        // For example, a row holding a child with WidthModifier gives that child weight 1, so the
        // row itself becomes MATCH_PARENT wide.
        var width = if (fills && node.kind == NodeKind.ROW) MATCH_PARENT else WRAP_CONTENT
        var height = if (fills && node.kind == NodeKind.COLUMN) MATCH_PARENT else WRAP_CONTENT
        var weight = 0f
        var padding = 0
        var scroll: ScrollingLayoutElement? = null
        // Modifiers apply in order, and later ones override earlier ones: SizeModifier sets both
        // sides, so a following WidthModifier still changes the width. Padding adds up, so two 8
        // dp paddings at density 2 give 32 px on each side.
        for (m in node.modifiers) when (m) {
            is SizeModifier -> { width = px(m.dp); height = width }
            is WidthModifier -> if (parent == NodeKind.ROW) { width = 0; weight = 1f } else width = MATCH_PARENT
            is HeightModifier -> if (parent == NodeKind.COLUMN) { height = 0; weight = 1f } else height = MATCH_PARENT
            is PaddingModifier -> padding += px(m.dp.toFloat())
            is BackgroundElement -> view.background = m.brush?.let { GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, it.colors) }
                ?: ColorDrawable(Converters.argb(m.color))
            is BackgroundModifier -> view.setBackgroundColor(Converters.argb(m.colorProvider.color))
            is ClickableElement -> {
                if (m.enabled) view.setOnClickListener { m.onClick.invoke() }
                if (m.indication != null) indicate(view)
                describe(view, m.onClickLabel, m.role)
            }
            is IndicationModifierElement -> indicate(view)
            is FocusableElement -> view.isFocusableInTouchMode = true
            is SwipeElement -> swipe(view, m.onSwipe)
            is ScrollingLayoutElement -> scroll = m
        }
        // Padding is set only when some was asked for, so views with their own default padding,
        // such as EditText, keep it otherwise.
        if (padding > 0) view.setPadding(padding, padding, padding, padding)
        // With a scroll modifier the layout params go on the scroll view, and the inner view keeps
        // the params addView gives it.
        val shown = scroll?.let { scrolled(view, it) } ?: view
        shown.layoutParams = LinearLayout.LayoutParams(width, height, weight)
        return shown
    }

    /** A translucent overlay over [view] while it is pressed (white) or focused (blue). */
    private fun indicate(view: View) {
        // States are matched in order, so a view that is both pressed and focused shows the white
        // overlay; alpha 0x40 makes either one about a quarter opaque.
        view.foreground = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(0x40FFFFFF))
            addState(intArrayOf(android.R.attr.state_focused), ColorDrawable(0x4064B5F6))
        }
    }

    /** Puts [label] on the view's click action and a button's class name on it for [role]. */
    private fun describe(view: View, label: String?, role: SemanticRole?) {
        // Without a label or role no delegate is installed, so default accessibility stays as it
        // is.
        if (label == null && role == null) return
        view.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                if (label != null) info.addAction(AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, label))
                // Only the Button role changes the reported class; other roles add nothing.
                if (role == SemanticRole.Button) info.className = Button::class.java.name
            }
        }
    }

    private fun swipe(view: View, onSwipe: (Int) -> Unit) {
        var downX = 0f
        // Clickable makes the view itself take the down event, which the listener leaves
        // unconsumed, so the up event still arrives.
        view.isClickable = true
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> { downX = event.x; false }
                // For example, on a 300 px wide view, moving 120 px right reports 1, moving 120 px
                // left reports 2, and moving 80 px reports nothing. A swipe consumes the up event,
                // so it does not also count as a click.
                MotionEvent.ACTION_UP -> (abs(event.x - downX) > v.width / 3f).also { if (it) onSwipe(if (event.x > downX) 1 else 2) }
                else -> false
            }
        }
    }

    /** [view] in a scroll view on the element's axis that starts at, and keeps, the state's value. */
    private fun scrolled(view: View, element: ScrollingLayoutElement): View {
        val state = element.state
        val scroller = if (element.isVertical) ScrollView(context) else HorizontalScrollView(context)
        scroller.addView(view)
        scroller.setOnScrollChangeListener { _, x, y, _, _ -> state.value = if (element.isVertical) y else x }
        // The kept offset is read now, because the listener may write to the state once scrolling
        // starts.
        val start = state.value
        // Posted so the scroll happens after layout; before that the child has no size and the
        // offset would be clamped to zero.
        scroller.post { if (element.isVertical) scroller.scrollTo(0, start) else scroller.scrollTo(start, 0) }
        return scroller
    }
}

/** Calls [draw] with an unnamed.Canvas of its size on every frame while attached. */
class CanvasView(context: Context, private val draw: FrameAction) : View(context) {
    override fun onDraw(canvas: android.graphics.Canvas) {
        // A new Canvas wrapper is made on every draw, so size changes are seen.
        draw.invoke(Canvas(canvas, SizeFactory.of(width.toFloat(), height.toFloat())))
        // Keeps redrawing each animation frame only while attached; a view drawn off-window, as in
        // the widget bitmap, is drawn once.
        if (isAttachedToWindow) postInvalidateOnAnimation()
    }
}

/** Hosts a dialog's content; it fills the dialog's window. */
class DialogLayoutView(context: Context, onDismiss: SimpleCallback, parent: CompositionParent?, content: ContentLambda) :
    ComposeHostView(context) {
    init {
        // The parent is set before the content, so it is already in place when setContent
        // composes.
        setParentCompositionContext(parent)
        setContent(content)
    }
}
