package unnamed

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityNodeProvider
import java.io.OutputStream
import java.util.TreeSet
import java.util.concurrent.atomic.AtomicLong

// Supertypes of ContainerWrapper, one per role.
interface PanelCallbacks {
    /** A submenu panel was selected; true when handled. */
    fun onSelected(panel: Panel): Boolean
    /** A panel closed; allClosed when the whole cascade closes. */
    fun onPanelChanged(panel: Panel, allClosed: Boolean)
}

/** The pointer entered (onItemHoverEnter) or left (onItemHoverExit) an item of a menu panel. */
interface ItemCallbacks {
    fun onItemHoverEnter(panel: Panel, item: Item)
    fun onItemHoverExit(panel: Panel, item: MenuItem)
}

interface ContentInfoProvider {
    fun getContentInfo(): ContentInfo
    fun getClip(): ClipData?
    fun getFlags(): Int
    fun getSource(): Int
}

interface SettingsCallbacks {
    fun setFlags(flags: Int)
    fun setExtras(bundle: Bundle?)
    fun setSource(source: Int)
    fun setLinkUri(uri: Uri?)
    fun build(): ContentBuilder
}

interface MenuCallbacks {
    fun setScale(i: Int, f: Float)
    fun setFlagsValue(i: Int)
}

interface ResultCallbacks {
    fun onResult(connectionResult: ResultHolder)
}

/** Apply-insets listener; returns the insets it did not use. */
interface WindowInsetsCallbacks {
    fun onApplyWindowInsets(view: View?, windowInsets: InsetsState?): InsetsState
}

// Protobuf runtime, in two copies (Glance and DataStore) that share one output.
interface MessageInfo
interface PbInfo

/** Message-info factory of the Glance copy; kind 1 is the fallback, generatedFactory serves generated messages. */
class NullFactory(@JvmField val kind: Int) : MessageInfo {
    companion object { @JvmField val generatedFactory: MessageInfo = NullFactory(0) }
}

class ConcurrentFactory(@JvmField val kind: Int) : PbInfo {
    companion object { @JvmField val generatedFactory: PbInfo = ConcurrentFactory(0) }
}

class SharedFactory(@JvmField val kind: Int)
class ConfigData(val a: Int, val b: Int, val c: Int, val d: Boolean, val e: Boolean)

/** Composite registry: its factories in order, generated before descriptor-based. */
class SchemaHolder { var factories = emptyArray<MessageInfo>() }
class PbSchemaHolder { var factories = emptyArray<PbInfo>() }

object PbInternal {
    /**
     * The name becomes the exception's message.
     */
    fun <T> checkNotNull(obj: T?, name: String): T = obj ?: throw NullPointerException(name)
}

/** Protobuf output stream: varint tags (field shl 3 or wire type) and length-delimited bytes, written to [out]. */
open class ProtoOutput(@JvmField val out: OutputStream) {
    /** The ContainerWrapper writer facade over this stream. */
    var writer: ContainerWrapper? = null

    fun writeVarint(value: Int) {
        var v = value
        // Seven bits per byte, low group first, with the high bit set on every byte but the last;
        // 300 gives 0xAC 0x02. Since ushr shifts in zeros, a negative value ends after five bytes.
        while (v and 0x7f.inv() != 0) { out.write(v and 0x7f or 0x80); v = v ushr 7 }
        out.write(v)
    }

    /**
     * Field 1 with wire type 2 gives tag byte 0x0A.
     */
    fun writeTag(fieldNumber: Int, wireType: Int) = writeVarint(fieldNumber shl 3 or wireType)

    fun writeBytes(fieldNumber: Int, value: ByteChunk) {
        writeTag(fieldNumber, 2)
        // The length is the byte count and comes before the bytes; an empty chunk writes its tag
        // and a single 0.
        writeVarint(value.bytes.size)
        out.write(value.bytes)
    }
}

open class SourceTarget(out: OutputStream) : ProtoOutput(out)
open class Transformer(out: OutputStream) : ProtoOutput(out)
class ByteChunk(@JvmField val bytes: ByteArray)
abstract class MessageBase
abstract class PbMessageBase

/** Writes every field of one message; a schema writes to the stream that writer.target holds. */
interface Schema { fun writeTo(message: MessageBase, writer: ContainerWrapper?) }
interface PbSchema { fun writeTo(message: PbMessageBase, writer: ContainerWrapper?) }

// Menus: a cascade of panels.
typealias Item = MenuItem

interface Panel {
    fun rootPanel(): Panel
    fun close(allMenusAreClosing: Boolean)
    /** Opens the item's submenu or runs the item; true when done. */
    fun performItemAction(item: MenuItem): Boolean
}

/** A submenu: the item that opened it and its parent panel. */
interface PanelHost : Panel {
    val item: MenuItem?
    val parent: Panel
}

/** One shown panel of a cascading popup. */
class Entry(@JvmField val panel: Panel)
class MenuHost(@JvmField val handler: Handler, @JvmField val panels: List<Entry>)
class PanelOwner(@JvmField val panel: Panel, @JvmField var callback: PanelCallbacks?)

/** Runs after a hover change: closes the next panel, then opens the submenu of an enabled item. */
class ItemRunnable(private val owner: ContainerWrapper, private val next: Entry?, private val item: Item, private val panel: Panel) : Runnable {
    override fun run() {
        // The next panel is closed even when the item opens nothing, so a stale submenu never
        // stays open over another item.
        next?.panel?.close(false)
        // Disabled items and items without a submenu are never run on hover.
        if (item.isEnabled && item.hasSubMenu()) panel.performItemAction(item)
    }
}

// Coordinator-layout insets.
/** WindowInsets in a compat wrapper; equal when the insets are. */
data class InsetsState(@JvmField val impl: WindowInsets) {
    @Suppress("DEPRECATION")
    fun topInset(): Int = impl.systemWindowInsetTop
}

// Connection result.
class ResultHolder(@JvmField val code: Int)
interface Callback { fun onFailed(result: ResultHolder) }

/** A draw context: the live canvas and the draw size (two floats packed as by SizeFactory). */
interface CanvasHolder {
    fun canvas(): android.graphics.Canvas
    fun size(): Long
    fun setSize(size: Long)
}

object WrappingUtil {
    /**
     * ContentInfo exists from API 31 on, so callers must run on 31 or later.
     */
    fun createBuilder(clip: ClipData, source: Int) = ContentInfo.Builder(clip, source)
    fun setExtras(builder: ContentInfo.Builder, extras: Bundle?) = builder.setExtras(extras)
    fun setSource(builder: ContentInfo.Builder, source: Int) = builder.setSource(source)
    fun setLinkUri(builder: ContentInfo.Builder, uri: Uri?) = builder.setLinkUri(uri)
}

/** The public content-info object over a kind-22 ContainerWrapper. */
class ContentBuilder(@JvmField val compat: ContainerWrapper) : ContentInfoProvider by compat

/** ContainerWrapper kind 5 installed as an accessibility node provider. */
class ActionRunner(private val owner: ContainerWrapper) : AccessibilityNodeProvider() {
    /**
     * An id with no child yields null, which tells the framework that no node exists for it.
     */
    override fun createAccessibilityNodeInfo(id: Int) = owner.getChild(id)?.info
    override fun findFocus(focus: Int) = owner.findFocus(focus)?.info
    override fun performAction(id: Int, action: Int, args: Bundle?) = owner.performAction(id, action, args)
    override fun addExtraDataToAccessibilityNodeInfo(id: Int, info: AccessibilityNodeInfo, key: String, args: Bundle?) =
        owner.addExtraData(id, NodeInfo(info), key, args)
}

class NodeInfo(@JvmField val info: AccessibilityNodeInfo)

/** A layout node: its depth in the tree and whether it is attached; [serial] orders nodes of one depth. */
open class Node(@JvmField var depth: Int) {
    @JvmField var attached = false
    /**
     * Atomic, so nodes created on different threads still get distinct serials, counting up from
     * 1.
     */
    @JvmField val serial = serials.incrementAndGet()
    fun isAttached() = attached

    private companion object { val serials = AtomicLong() }
}

/** Kind 8 orders nodes by depth, then by creation, so distinct nodes never compare equal. */
class ListenerFactory(@JvmField val kind: Int) : Comparator<Node> {
    /**
     * Depth decides first, then serial; a node at depth 2 with serial 9 sorts before one at depth
     * 3 with serial 1. Serials are unique, so compare returns 0 only for the same node.
     */
    override fun compare(a: Node, b: Node) = compareValuesBy(a, b, { it.depth }, { it.serial })
}

/**
 * A TreeSet tests membership with the comparator, not equals, so this set keeps every distinct
 * node.
 */
class ListenerSet(comparator: Comparator<Node>) : TreeSet<Node>(comparator)

object Options { val initializer: () -> Any? = { null } }
object QueueClock { val instance get() = this }
class QueueBuilder(@JvmField val clock: QueueClock)
object Handlers { fun createAsync(looper: Looper): Handler = Handler.createAsync(looper) }
interface LayoutOwner
interface ContextHolder

/**
 * One arc-spline segment from (x1, y1) at t1 to (x2, y2) at t2: a quarter ellipse that starts
 * vertical (mode 1) or horizontal (2); 4 starts vertical when it goes down, 5 when it goes up;
 * mode 3, or two points on one horizontal or vertical line, gives a straight line.
 */
class ArcSegment(
    @JvmField val mode: Int, @JvmField val t1: Float, @JvmField val t2: Float,
    @JvmField val x1: Float, @JvmField val y1: Float, @JvmField val x2: Float, @JvmField val y2: Float
) {
    @JvmField val linear = mode == 3 || x1 == x2 || y1 == y2
    /**
     * && binds tighter than ||, so each mode-4 or mode-5 test carries its own direction check.
     */
    @JvmField val vertical = mode == 1 || mode == 4 && y2 > y1 || mode == 5 && y2 < y1
    /** The ellipse centre: the corner the arc turns around. */
    @JvmField val centerX = if (vertical) x2 else x1
    @JvmField val centerY = if (vertical) y1 else y2
}

// Load-state future.
/** A readable Boolean state. */
interface FutureResult { val value: Any? }
class Completed(override val value: Boolean) : FutureResult

/** The mutable FutureResult; [stateOf] makes one. */
class MutableFutureResult(value: Boolean) : StateHolder(value), FutureResult {
    companion object {
        @JvmStatic
        fun stateOf(value: Boolean, policy: (Any?, Any?) -> Boolean) = MutableFutureResult(value)
    }
}

/** Structural equality. */
object StructuralEquality { val policy: (Any?, Any?) -> Boolean = { a, b -> a == b } }

/** The background loader: nothing is left to load here, so it is loaded (state 1) and answers a callback at once. */
class BackgroundLoader private constructor() {
    fun loadState() = 1
    /**
     * onLoaded runs before registerCallback returns, so the state is true as soon as registration
     * is done.
     */
    fun registerCallback(callback: LoadCallback) = callback.onLoaded()

    companion object {
        private val instance = BackgroundLoader()
        @JvmStatic fun get() = instance
    }
}

/** Sets the state true once loading succeeded. */
class LoadCallback(private val state: MutableFutureResult, private val owner: ContainerWrapper) {
    /**
     * This only ever sets true; nothing here turns the state back to false.
     */
    fun onLoaded() { state.value = true }
}
