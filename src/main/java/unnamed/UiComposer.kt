package unnamed

import com.zenvivan.myapp.R
import java.util.Collections
import java.util.WeakHashMap

object ComposerSentinel {
    @JvmField
    val EMPTY = Any()
}

enum class NodeKind { COLUMN, ROW, SPACER, TEXT, IMAGE, CANVAS, FIELD }

/** A node of the composed tree. [value]: text, drawable id, draw action or (hint, onSubmit); a, b: alignments or max lines. */
class UiNode(
    val kind: NodeKind, val modifiers: List<UiModifier>, val value: Any? = null,
    val style: TextStyleSpec? = null, val a: Int = 0, val b: Int = 0,
) {
    val children = ArrayList<UiNode>()
}

/**
 * Runs composable lambdas now, keeps remembered values between passes in groups matched by key
 * and order under their parent, and collects the emitted nodes into a tree.
 */
class UiComposer {
    /**
     * Slots are read by position through slot. previous holds the children of the last pass for
     * matching, and kids holds those of this pass.
     */
    private class Group(val key: Int) {
        val slots = ArrayList<Any?>()
        var slot = 0
        var previous = ArrayList<Group>()
        var kids = ArrayList<Group>()

        /**
         * Children of the last pass that were not matched again are dropped here, together with
         * their remembered values.
         */
        fun begin() {
            slot = 0
            previous = kids
            kids = ArrayList()
        }
    }

    private val root = Group(0)
    private val groups = ArrayList<Group>()
    private val nodes = ArrayList<UiNode>()

    /** Told when a state read during the last pass changes. */
    @JvmField
    var onChange: Runnable? = null

    /** Runs [content] as a new pass and returns the root of the emitted tree. */
    fun compose(content: TwoArgFunction): UiNode {
        val top = UiNode(NodeKind.COLUMN, emptyList())
        // Resetting root first makes its children match against the last pass.
        root.begin()
        groups.clear(); groups += root
        nodes.clear(); nodes += top
        // The outer composer is kept so that a nested compose on the same thread gets it back in
        // finally.
        val outer = active.get()
        active.set(this)
        try {
            content.invoke(this, 0)
        } finally {
            active.set(outer)
        }
        return top
    }

    fun startGroup(key: Int) {
        val parent = groups.last()
        // The first remaining group with the key is taken. Siblings that share a key therefore
        // match the earlier ones in order.
        val i = parent.previous.indexOfFirst { it.key == key }
        val group = if (i >= 0) parent.previous.removeAt(i) else Group(key)
        parent.kids += group
        group.begin()
        groups += group
    }

    fun endGroup(ignored: Boolean) {
        // Pops without checking the key. Every startGroup needs exactly one endGroup, or later
        // groups nest under the wrong parent.
        groups.removeAt(groups.size - 1)
    }

    fun rememberedValue(): Any? = groups.last().run {
        // A slot first reached in this pass starts as EMPTY. Slots are positional, so reading them
        // in a different order within a group swaps their values.
        if (slot == slots.size) slots += ComposerSentinel.EMPTY
        slots[slot++]
    }

    /**
     * Writes the slot read last. Calling this before any rememberedValue in the group indexes -1
     * and throws.
     */
    fun updateRememberedValue(value: Any?) = groups.last().run { slots[slot - 1] = value }

    fun <T> remember(factory: () -> T): T {
        val value = rememberedValue()
        // EMPTY marks an unset slot, so a remembered null is kept and not recomputed.
        if (value !== ComposerSentinel.EMPTY) @Suppress("UNCHECKED_CAST") return value as T
        return factory().also { updateRememberedValue(it) }
    }

    /** The elements of [modifier], composed blocks expanded (recursively) in their own groups. */
    fun materialize(modifier: UiModifier?): List<UiModifier> = elementsOf(modifier).flatMap {
        if (it !is ComposedModifier) return@flatMap listOf(it)
        // Each composed block gets a group with a fixed key, so its remembered values survive
        // while its position stays the same.
        startGroup(0x1c0)
        val expanded = materialize(it.factory.invoke(EmptyModifier, this, 0) as UiModifier)
        endGroup(false)
        expanded
    }

    /** Adds [node] to the current parent; runs [content] with [scope] to fill it. */
    fun emit(node: UiNode, content: TriFunction? = null, scope: Any? = null) {
        // The node is attached before its content runs, so children keep the order of emit.
        nodes.last().children += node
        if (content == null) return
        // The node is the parent while its content runs and is popped afterwards.
        nodes += node
        content.invoke(scope, this, 0)
        nodes.removeAt(nodes.size - 1)
    }

    fun invalidate() {
        onChange?.run()
    }

    companion object {
        /**
         * This is per thread, so state read on another thread subscribes nothing.
         */
        private val active = ThreadLocal<UiComposer>()

        /** The composer running a pass on this thread, if any. */
        fun current(): UiComposer? = active.get()
    }
}

/** An observable value: reading it during a pass subscribes that composition, setting it re-composes it. */
open class StateHolder(initial: Any?) {
    /**
     * Weak keys let a composer that is no longer used be collected without unsubscribing.
     */
    private val readers = Collections.newSetFromMap(WeakHashMap<UiComposer, Boolean>())

    @Volatile
    var value: Any? = initial
        get() {
            // A read outside a pass subscribes nothing.
            UiComposer.current()?.let { synchronized(readers) { readers += it } }
            return field
        }
        set(value) {
            // Values that are equal by equals do not notify.
            if (field == value) return
            field = value
            // Readers are copied under the lock and told outside it, so invalidate may read or set
            // state without holding the lock.
            synchronized(readers) { readers.toList() }.forEach { it.invalidate() }
        }
}

class FloatStateHolder(initial: Float) : StateHolder(initial) {
    /**
     * The cast throws if something other than a Float was set through value.
     */
    var float: Float
        get() = value as Float
        set(f) { value = f }
}

object StateFactory {
    @JvmStatic
    fun floatState(initial: Float) = FloatStateHolder(initial)
}

interface CompositionParent

/** Content taking (composer, changed). */
interface ContentLambda : TwoArgFunction

/** The root content: block.invoke(composer, changed) inside group [key]. */
class ComposableBlock(val key: Int, val block: TwoArgFunction, val tracked: Boolean) : ContentLambda {
    override fun invoke(first: Any?, second: Any?): Any? {
        val composer = first as UiComposer
        composer.startGroup(key)
        // second is passed on as the changed flags.
        block.invoke(composer, second)
        composer.endGroup(false)
        return VoidResult.INSTANCE
    }
}

interface RowArea
interface ColumnArea

private object RowScope : RowArea
private object ColumnScope : ColumnArea

object Lambdas {
    /** Content that runs [block] inside group [key]. */
    @JvmStatic
    fun composable(key: Int, block: ThreeArgFunction, composer: UiComposer?): ThreeArgFunction = object : ThreeArgFunction {
        override fun apply(first: Any?, second: Any?, third: Any?): Any? {
            val c = second as UiComposer
            c.startGroup(key)
            block.apply(first, c, third)
            c.endGroup(false)
            return VoidResult.INSTANCE
        }
    }
}

object Columns {
    /** Mask bits 1, 2, 4 default the modifier, the vertical arrangement and the horizontal alignment (1 = centre). */
    @JvmStatic
    fun column(modifier: UiModifier?, vAlign: Int, hAlign: Int, content: TriFunction, composer: UiComposer, changed: Int, mask: Int) =
        composer.emit(node(NodeKind.COLUMN, modifier, vAlign, hAlign, composer, mask), content, ColumnScope)

    /**
     * Mask bit 1 replaces the modifier with null before materialize. Bits 2 and 4 set a and b to
     * 0.
     */
    internal fun node(kind: NodeKind, modifier: UiModifier?, a: Int, b: Int, composer: UiComposer, mask: Int) = UiNode(
        kind, composer.materialize(if (mask and 1 != 0) null else modifier),
        a = if (mask and 2 != 0) 0 else a, b = if (mask and 4 != 0) 0 else b,
    )
}

object Layouts {
    /** Like [Columns.column]: horizontal arrangement, then vertical alignment. */
    @JvmStatic
    fun row(modifier: UiModifier?, hAlign: Int, vAlign: Int, content: TriFunction, composer: UiComposer, changed: Int, mask: Int) =
        composer.emit(Columns.node(NodeKind.ROW, modifier, hAlign, vAlign, composer, mask), content, RowScope)

    @JvmStatic
    fun spacer(modifier: UiModifier?, composer: UiComposer, changed: Int) =
        composer.emit(UiNode(NodeKind.SPACER, composer.materialize(modifier)))

    /** Width and height of [dp]. */
    @JvmStatic
    fun size(dp: Float): ModifierChain = SizeModifier(dp)

    /** A view that calls draw.invoke(unnamed.Canvas) on every frame while it is shown. */
    @JvmStatic
    fun canvas(modifier: UiModifier?, draw: FrameAction, composer: UiComposer) =
        composer.emit(UiNode(NodeKind.CANVAS, composer.materialize(modifier), draw))
}

/** Mask bits 2, 4 default the size and the weight; null arguments are defaulted too. */
class TextStyleSpec(color: ColorValue?, fontSize: DurationValue?, weight: WeightValue?, mask: Int) {
    /**
     * Bit 1 defaults the colour as well. Any defaulted field stays null.
     */
    val color = if (mask and 1 != 0) null else color
    val fontSize = if (mask and 2 != 0) null else fontSize
    val weight = if (mask and 4 != 0) null else weight
}

/** A font size (packed sp). */
class DurationValue(val size: Long)

/** The emphasised (bold) weight. */
class WeightValue

object TextElement {
    /** Mask bit 2 defaults the modifier, bit 8 the line limit (none). */
    @JvmStatic
    fun draw(text: String?, modifier: UiModifier?, style: TextStyleSpec?, maxLines: Int, composer: UiComposer, changed: Int, mask: Int) =
        composer.emit(UiNode(
            NodeKind.TEXT, composer.materialize(if (mask and 2 != 0) null else modifier), text, style,
            a = if (mask and 8 != 0) Int.MAX_VALUE else maxLines,
        ))

    /** A one-line text field; the IME action or Enter calls onSubmit with its text. */
    @JvmStatic
    fun field(hint: String, onSubmit: (String) -> Unit, composer: UiComposer) =
        composer.emit(UiNode(NodeKind.FIELD, emptyList(), hint to onSubmit))
}

object WeatherIcon {
    /**
     * A null or unknown icon name shows the cloud.
     */
    @JvmStatic
    fun show(icon: String?, composer: UiComposer, changed: Int) = composer.emit(UiNode(NodeKind.IMAGE, emptyList(), when (icon) {
        "sun" -> R.drawable.weather_sun
        "moon" -> R.drawable.weather_moon
        "rain" -> R.drawable.weather_rain
        "snow" -> R.drawable.weather_snow
        "storm" -> R.drawable.weather_storm
        "fog" -> R.drawable.weather_fog
        else -> R.drawable.weather_cloud
    }))
}
