/*
 * Checks units of the app's own UI toolkit one at a time under Robolectric. It covers how the
 * modifier helpers build and expand element chains, how a composed clickable keeps state across
 * passes of a UiComposer, and how ComposeHostView and EdgeToEdgeDialog render, click, recompose
 * and dismiss. Other tests cover particle drawing against a recording Canvas, TransformCache's
 * matrix caching, AnimateLambda's timing and resumption, ConstantDensity as a context element, and
 * StateCollector. Composable bodies are passed as TwoArgFunction through content, and expand runs
 * one composition pass to see what a modifier materializes into.
 */
package com.zenvivan

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.FLAG_SECURE
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.foundation.BackgroundElement
import androidx.compose.foundation.ClickableElement
import androidx.compose.foundation.FocusableElement
import androidx.compose.foundation.FocusableKt
import androidx.compose.foundation.IndicationKt
import androidx.compose.foundation.IndicationModifierElement
import androidx.compose.foundation.ScrollSemanticsElement
import androidx.compose.foundation.ScrollingLayoutElement
import androidx.compose.foundation.ComposedClickableBlock
import androidx.compose.foundation.ComposedScrollBlock
import androidx.compose.foundation.FoundationModifiers
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.*
import java.time.Duration
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

@RunWith(RobolectricTestRunner::class)
class UiToolkitTest {
    /**
     * A click handler that only returns VoidResult.INSTANCE; the expected elements hold this same
     * instance, so equality checks can match it.
     */
    private val click = NoArgFunction { VoidResult.INSTANCE }
    /**
     * An indication other than PressIndication. With it, the helpers below expand into a separate
     * IndicationModifierElement.
     */
    private val other = object : IndicationSpec {}

    /**
     * Wraps body as the two-argument function the toolkit invokes, casting the first argument to
     * UiComposer and ignoring the second.
     */
    private fun content(body: (UiComposer) -> Unit) = object : TwoArgFunction {
        override fun invoke(first: Any?, second: Any?): Any? = body(first as UiComposer)
    }

    /** The elements [modifier] turns into during one pass of [composer]. */
    private fun expand(composer: UiComposer, modifier: UiModifier): List<UiModifier> {
        // Stays empty if the composer never runs the body.
        var result = emptyList<UiModifier>()
        composer.compose(content { result = it.materialize(modifier) })
        return result
    }

    /**
     * Collects TextView texts depth-first and, unlike the top-level texts, keeps blank ones.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun foundationModifiersBuildTheirChains() {
        val source = MutableInteractionState()
        assertEquals(listOf(BackgroundElement(0xFF00FF00L, null, Shapes.RECTANGLE, 2)), elementsOf(FoundationModifiers.background(EmptyModifier, 0xFF00FF00L, Shapes.RECTANGLE)))
        val brush = PaintBrush(1, 2)
        // The background is appended after the chain it is called on, so SizeModifier stays first.
        assertEquals(listOf(SizeModifier(4f), BackgroundElement(0L, brush, Shapes.RECTANGLE, 1)), elementsOf(FoundationModifiers.background(SizeModifier(4f), brush)))
        // A disabled focusable, and an indication of null, hand back the receiver itself and add
        // no element.
        assertSame(EmptyModifier, FocusableKt.focusable(EmptyModifier, false, source))
        assertEquals(FocusableElement(source), FocusableKt.focusable(EmptyModifier, true, source))
        assertSame(EmptyModifier, IndicationKt.indication(EmptyModifier, source, null))
        assertEquals(IndicationModifierElement(source, PressIndication), IndicationKt.indication(EmptyModifier, source, PressIndication))
        assertEquals(listOf(IndicationModifierElement(source, other)), expand(UiComposer(), IndicationKt.indication(EmptyModifier, source, other)))

        assertEquals(ClickableElement(source, PressIndication, true, "go", SemanticRole.Button, click), FoundationModifiers.clickable(EmptyModifier, source, PressIndication, true, "go", SemanticRole.Button, click))
        // The expected element has a null role although Button is passed in, and it also has no
        // indication and no label.
        assertEquals(ClickableElement(null, null, false, null, null, click), FoundationModifiers.clickableWithDefaults(EmptyModifier, null, null, false, SemanticRole.Button, click, 16))
        // A non-default indication is split into its own element, placed ahead of a clickable that
        // carries no indication.
        assertEquals(listOf(IndicationModifierElement(source, other), ClickableElement(source, null, true, null, null, click)),
            expand(UiComposer(), FoundationModifiers.clickable(EmptyModifier, source, other, true, null, null, click)))
        // e with mask 3 takes enabled and label from their defaults, and the local's default indication.
        val clickable = expand(UiComposer(), FoundationModifiers.composedClickable(EmptyModifier, false, "x", click, 3)).single() as ClickableElement
        assertEquals(listOf(true, null, PressIndication), listOf(clickable.enabled, clickable.onClickLabel, clickable.indication))

        val position = ScrollPosition()
        // Both elements share the same ScrollPosition: the semantics element comes first, then the
        // layout element.
        assertEquals(listOf(ScrollSemanticsElement(position, true), ScrollingLayoutElement(position, true)),
            expand(UiComposer(), MathUtils.composed(EmptyModifier, ComposedScrollBlock(position, true))))
    }

    @Test
    fun composedClickableKeepsItsInteractionSourceAcrossPasses() {
        // One composer is reused for two passes, so remembered state survives between them. Index
        // 0 of each expansion is the indication element and index 1 is the clickable.
        val composer = UiComposer()
        val modifier = MathUtils.composed(EmptyModifier, ComposedClickableBlock(other, true, null, null, click))
        val first = expand(composer, modifier)
        val second = expand(composer, modifier)
        assertSame((first[1] as ClickableElement).source, (second[1] as ClickableElement).source)
        assertEquals(IndicationModifierElement((first[1] as ClickableElement).source, other), first[0])
        // A fresh composer starts without that state and makes a new source.
        assertTrue((expand(UiComposer(), modifier)[1] as ClickableElement).source !== (first[1] as ClickableElement).source)
    }

    @Test
    fun hostViewShowsTheWidgetRowClicksAndRecomposesWhenStateChanges() {
        val state = StateHolder(WeatherState("rain", 21, "Cloudy", "Breezy", 60, 3))
        var clicks = 0
        val host = ComposeHostView(RuntimeEnvironment.getApplication())
        host.setContent(ComposableBlock(1, content { c ->
            val row = FoundationModifiers.composedClickable(EmptyModifier, true, null, { clicks++ }, 0)
            // state.value is read inside the composition body, so each recomposition picks up the
            // current value.
            Layouts.row(row, 0, 0, Lambdas.composable(2, ScreenLambda(state.value as WeatherState, 7), c), c, 0, 6)
        }, true))
        assertEquals(listOf("21° Cloudy", "Breezy • Hum: 60% • UV: 3"), texts(host))
        val row = host.getChildAt(0) as ViewGroup
        assertTrue((row.getChildAt(0) as ImageView).drawable != null)
        assertTrue(row.performClick())
        assertEquals(1, clicks)

        state.value = WeatherState("snow", -4, "Snow", null, null, 1)
        // The main looper is idled before the check, so any recomposition posted by the change has
        // already run.
        shadowOf(Looper.getMainLooper()).idle()
        // With the fourth and fifth fields null, only the UV part of the second line remains:
        // "Breezy • Hum: 60% • UV: 3" becomes "UV: 1".
        assertEquals(listOf("-4° Snow", "UV: 1"), texts(host))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun indicationShowsPressAndFocusAndTheClickableDescribesItself() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The host belongs to a real activity's window, where it is laid out and drawn.
        val host = ComposeHostView(activity)
        val source = MutableInteractionState()
        host.setContent(content { c ->
            TextElement.draw("Row", FoundationModifiers.clickable(EmptyModifier, source, PressIndication, true, "Open", SemanticRole.Button, click), null, 1, c, 0, 0)
            TextElement.draw("Focus", FocusableKt.focusable(IndicationKt.indication(EmptyModifier, source, PressIndication), true, source), null, 1, c, 0, 0)
        })
        activity.setContentView(host)
        shadowOf(Looper.getMainLooper()).idle()
        val (row, focusable) = listOf(host.getChildAt(0), host.getChildAt(1))
        // Draws view into a fresh 100 by 40 bitmap, so two states can be compared pixel for pixel
        // with sameAs.
        fun pixels(view: View) = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888).also { view.draw(android.graphics.Canvas(it)) }
        val idle = pixels(row)
        row.isPressed = true
        assertFalse(idle.sameAs(pixels(row)))
        assertTrue(focusable.isInTouchMode)
        val unfocused = pixels(focusable)
        // In touch mode, requestFocus succeeds only for views that are focusable in touch mode, so
        // this also proves the focusable modifier sets that.
        assertTrue(focusable.requestFocus())
        assertFalse(unfocused.sameAs(pixels(focusable)))

        val info = row.createAccessibilityNodeInfo()
        assertEquals(Button::class.java.name, info.className)
        // The click action, found by the ACTION_CLICK id, must carry the label "Open" that was
        // given to clickable.
        assertEquals("Open", info.actionList.single { it.id == AccessibilityNodeInfo.ACTION_CLICK }.label)
    }

    @Test
    fun particlesDrawWhereTheirCommentsSay() {
        val timer = ElapsedTimer()
        // The timer starts before the main looper's clock is advanced by 2500 ms, so the renderers
        // see 2.5 s elapsed, the time both comments below use.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        val drawn = mutableListOf<List<Float>>()
        val canvas = object : Canvas(null, SizeFactory.of(200f, 500f)) {
            override fun drawLine(color: Long, start: Long, end: Long, strokeWidth: Float) {
                // Records the start x, the start and end y, the stroke width, and the alpha byte,
                // which is the top 8 bits of color (0 to 255).
                drawn += listOf(Offsets.x(start), Offsets.y(start), Offsets.y(end), strokeWidth, (color ushr 24).toFloat())
            }

            override fun drawCircle(radius: Float, color: Long, center: Long) {
                drawn += listOf(Offsets.x(center), Offsets.y(center), radius, (color ushr 24).toFloat())
            }
        }
        // Rain: (2.5 * 0.4 + 0.3) % 1 = 0.3 of 500 px down, at half the width, 30 % alpha.
        ParticleRenderer(listOf(RingSpec(0.3f, 0.4f, 0.5f, 10f)), timer, 0).invoke(canvas)
        // Snow: half way down, swayed by sin(5 pi + 0.25) * 20 px, 70 % alpha.
        ParticleRenderer(listOf(WaveSpec(0.25f, 0.1f, 0.5f, 4f)), timer, 1).invoke(canvas)
        // Rain: y runs from 0.3 * 500 = 150 to 160, width 2, and alpha 0.3 * 255 = 76.5 is
        // expected as 77. Snow: y is 0.5 * 500 = 250, x is 100 + 20 * sin(5 pi + 0.25) = 100 - 20
        // * sin(0.25), about 95.05, and alpha 0.7 * 255 = 178.5 is expected as 179.
        val expected = listOf(listOf(100f, 150f, 160f, 2f, 77f), listOf(100f - 20f * Math.sin(0.25).toFloat(), 250f, 4f, 179f))
        // Each recorded value must match its expected value within 0.01, taken in the order the
        // draw calls were made.
        expected.zip(drawn).forEach { (want, got) -> want.zip(got).forEach { assertEquals(it.first, it.second, 0.01f) } }
    }

    @Test
    fun transformCacheInvertsAndCachesUntilInvalidated() {
        var calls = 0
        var scale = 2f
        val cache = TransformCache(object : TwoArgFunction {
            // Counts its calls and builds a scale of (s, s) followed by a translation of 4 in x;
            // the first argument is not used.
            override fun apply(first: Any?, second: Any?): Any? = (second as Matrix).run { calls++; setScale(scale, scale); postTranslate(4f, 0f) }
        })
        // Entries 0, 5 and 12 of the 16-value matrix are the x scale, the y scale and the x
        // translation: 2, 2 and 4.
        assertEquals(listOf(2f, 2f, 4f), cache.calculateMatrix(null).let { listOf(it[0], it[5], it[12]) })
        // Inverting x' = 2x + 4 gives x = 0.5x' - 2, hence 0.5 and -2.
        assertEquals(listOf(0.5f, -2f), cache.calculateInverse(null)!!.let { listOf(it[0], it[12]) })
        scale = 0f
        // The cached matrix is still in use, so the new zero scale is not seen yet.
        assertTrue(cache.calculateInverse(null) != null)
        cache.invalidate()
        // Rebuilt with scale 0, the matrix has no inverse, so null comes back.
        assertNull(cache.calculateInverse(null))
        // One build happens before invalidate and one after it; the cached reads add none.
        assertEquals(2, calls)
    }

    @Test
    fun animateLambdaMovesItsValueToTheTargetOverItsDuration() = runBlocking {
        val values = AnimatedValues()
        // Never resumed; it only fills the constructor's continuation slot.
        val unused = Continuation<Any?>(EmptyCoroutineContext) {}
        val start = System.nanoTime()
        Coroutines.call(this, AnimateLambda(values, unused, 1))
        // The call returns only after real time has passed, at least 225 ms.
        assertTrue(System.nanoTime() - start >= 225_000_000)
        assertEquals(1f, values.scale.value)
        Coroutines.call(this, AnimateLambda(values, unused, 0))
        // Label 0 ends with alpha at 1, and label 3, below, ends with it at 0.
        assertEquals(1f, values.alpha.value)
        Coroutines.call(this, AnimateLambda(values, unused, 3))
        assertEquals(0f, values.alpha.value)
        // A frame resumed after its animation has started finishes instead of starting it again.
        val frame = AnimateLambda(values, unused, 0)
        assertSame(COROUTINE_SUSPENDED, frame.invokeSuspend(Unit))
        assertEquals(Unit, frame.invokeSuspend(Unit))
    }

    @Test
    fun constantDensityFollowsTheSingleElementRules() {
        // A minimal context element with its own key, handing plus, minusKey and get to the shared
        // defaults.
        class Tag : ContextElement {
            override val key = object : ContextKey {}
            override fun plus(context: ContextChain) = ContextElementDefaults.plus(this, context)
            override fun minusKey(key: ContextKey) = ContextElementDefaults.minusKey(this, key)
            override fun fold(initial: Any?, operation: PairCallback) = operation.invoke(initial, this)
            override fun get(key: ContextKey) = ContextElementDefaults.get(this, key)
        }
        val density = ConstantDensity()
        val tag = Tag()
        assertEquals(1f, density.density)
        // ConstantDensity is its own element under DensityProvider.Key: looking up that key gives
        // the density, any other key gives null, and removing it leaves EmptyChain.
        assertSame(density, density[DensityProvider.Key])
        assertNull(density[tag.key])
        assertSame(EmptyChain, density.minusKey(DensityProvider.Key))
        val both = density.plus(tag)
        // Removing the density from a two-element chain leaves the tag itself, not a chain of one.
        assertSame(tag, both.minusKey(DensityProvider.Key))
        assertSame(tag, both[tag.key])
        val replaced = ConstantDensity()
        // Adding a second density replaces the first under the same key; added to a lone density,
        // the result is simply the new one.
        assertSame(replaced, both.plus(replaced)[DensityProvider.Key])
        assertSame(replaced, density.plus(replaced))
    }

    @Test
    fun stateCollectorCollectsPrimaryThenSecondaryAtOnce() = runBlocking {
        val holder = StateHolder(0)
        StateCollector(holder, PrimarySource(flowOf(1)), SecondarySource(flowOf(2)), null).apply(this, null)
        // The holder ends at 2 because the secondary source's value is written after the primary's
        // 1.
        assertEquals(2, holder.value)
    }

    @Test
    fun dialogFillsTheWindowCopiesSecureAndDismissesOnOutsideTouchOrBack() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The activity window is marked secure so the test can check that the dialog copies the
        // flag.
        activity.window.addFlags(FLAG_SECURE)
        var dismissed = 0
        val body = ComposableBlock(3, content { TextElement.draw("In dialog", null, null, 1, it, 0, 2) }, true)
        // The density lambda doubles its input, and the Rtl layout direction must reach the
        // compose view.
        val dialog = EdgeToEdgeDialog({ dismissed++ }, DialogOptions(), activity.findViewById(android.R.id.content),
            LayoutDirectionMode.Rtl, { it * 2f }, UUID.randomUUID(), null, body, false)
        dialog.show()
        assertTrue(dialog.window!!.attributes.flags and FLAG_SECURE != 0)
        // -1 is MATCH_PARENT, so the dialog spans the window's width.
        assertEquals(-1, dialog.window!!.attributes.width)
        assertEquals(listOf("In dialog"), texts(dialog.composeView))
        assertEquals(View.LAYOUT_DIRECTION_RTL, dialog.composeView.layoutDirection)
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
        dialog.onBackPressed()
        // The outside touch and the back press each call the dismiss callback once, giving 2.
        assertEquals(2, dismissed)
    }
}
