package unnamed

import androidx.compose.foundation.IndicationKt
import androidx.compose.foundation.IndicationModifierElement

/** An immutable modifier chain; [EmptyModifier] is the identity of [then]. */
interface UiModifier {
    /**
     * Skipping EmptyModifier keeps identity nodes out of chains: a.then(EmptyModifier) is a
     * itself.
     */
    fun then(other: UiModifier): UiModifier = if (other === EmptyModifier) this else CombinedModifier(this, other)
}

/** An element of a widget modifier chain. */
interface ModifierChain : UiModifier

interface ColorModifier : ModifierChain

object EmptyModifier : ModifierChain {
    /**
     * This makes the identity work from the left too: EmptyModifier.then(x) is x.
     */
    override fun then(other: UiModifier) = other
}

/**
 * As a data class, chains built from equal elements compare equal.
 */
data class CombinedModifier(val outer: UiModifier, val inner: UiModifier) : UiModifier

/** A block the composer expands when a node takes the chain: factory(EmptyModifier, composer, 0). */
class ComposedModifier(val factory: TriFunction) : UiModifier

/** The elements of [modifier] in order (composed ones not yet expanded). */
fun elementsOf(modifier: UiModifier?): List<UiModifier> = when (modifier) {
    // Null counts as empty. Outer comes before inner, so a.then(b).then(c) gives [a, b, c].
    null, EmptyModifier -> emptyList()
    is CombinedModifier -> elementsOf(modifier.outer) + elementsOf(modifier.inner)
    else -> listOf(modifier)
}

object MathUtils {
    @JvmStatic
    fun composed(modifier: UiModifier, factory: TriFunction): UiModifier = modifier.then(ComposedModifier(factory))
}

data class SizeModifier(val dp: Float) : ColorModifier
data class PaddingModifier(val dp: Int) : ColorModifier
data class WidthModifier(val size: FillSize) : ColorModifier
data class HeightModifier(val size: ExpandSize) : ColorModifier
class SwipeElement(val onSwipe: (Int) -> Unit) : UiModifier

/** Fill the parent on its cross axis, take the rest of its main axis. */
object FillSize
object ExpandSize

object CoroutineHelper {
    /** [dp] of padding on every side. */
    @JvmStatic
    fun pad(modifier: UiModifier, dp: Int): UiModifier = modifier.then(PaddingModifier(dp))
}

interface ColorProvider {
    val color: Long
}

class ColorValue(override val color: Long) : ColorProvider

/** A vertical gradient over [colors] (ARGB ints). */
class PaintBrush(vararg val colors: Int)

interface OutlineShape
object RectangleOutline : OutlineShape

object Shapes {
    @JvmField
    val RECTANGLE = RectangleOutline
}

enum class SemanticRole { Button }

interface IndicationSpec
interface IndicationNodeSpec : IndicationSpec

/** The default indication: the view renderer draws a translucent overlay while the view is pressed or focused. */
object PressIndication : IndicationNodeSpec

class MutableInteractionState

enum class ScrollOrientation { Vertical, Horizontal }

class ScrollPosition(@JvmField var value: Int = 0) {
    @JvmField
    val interactions = MutableInteractionState()
}

object Scrollables {
    /** Drags on the axis: the scroll view that ScrollingLayoutElement makes takes them, so nothing is added. */
    @JvmStatic
    fun scrollable(
        modifier: UiModifier, state: ScrollPosition, orientation: ScrollOrientation, enabled: Boolean,
        fling: Any?, source: MutableInteractionState?, composer: UiComposer,
    ): UiModifier = modifier

    /** A horizontal drag past a third of the width calls onSwipe(1) towards the end, onSwipe(2) towards the start. */
    @JvmStatic
    fun swipeable(modifier: UiModifier?, onSwipe: (Int) -> Unit): UiModifier = (modifier ?: EmptyModifier).then(SwipeElement(onSwipe))
}

/** A composition local without providers: it gives its factory's value. */
class StaticLocal(private val factory: NoArgFunction) {
    /**
     * The factory is called on every read, with nothing cached.
     */
    val current: Any? get() = factory.invoke()
}

class SharedLambdas(val kind: Int) : NoArgFunction {
    /**
     * Every kind gives PressIndication.
     */
    override fun invoke(): Any = PressIndication

    companion object {
        @JvmField
        val DEFAULT_INDICATION = SharedLambdas(0)
    }
}

/** The composed block of a clickable without a source: remembers one and uses the local indication. */
class ClickableModifierFactory(val enabled: Boolean, val label: String?, val onClick: NoArgFunction) : TriFunction {
    override fun invoke(first: Any?, second: Any?, third: Any?): Any? {
        val composer = second as UiComposer
        // A fixed group key keeps remembered slots at the same place across recompositions. It
        // must be closed by the endGroup below.
        composer.startGroup(-756081143)
        // Remembered, so the same interaction state, and with it the press state, survives
        // recomposition.
        val source = composer.remember { MutableInteractionState() }
        val result = androidx.compose.foundation.FoundationModifiers.clickable(
            EmptyModifier, source, IndicationKt.LocalIndication.current as IndicationSpec?, enabled, label, null, onClick,
        )
        composer.endGroup(false)
        return result
    }
}

/** Kind 2: the composed indication for a non-node [indication]. */
class ComposedLambda(val kind: Int, val indication: IndicationSpec, val source: MutableInteractionState?) : TriFunction {
    /**
     * All three arguments are ignored, and each call makes a new element.
     */
    override fun invoke(first: Any?, second: Any?, third: Any?): Any = IndicationModifierElement(source, indication)
}
