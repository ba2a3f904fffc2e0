package unnamed

import android.content.Context
import android.view.View
import android.view.ViewConfiguration
import android.view.inputmethod.InputMethodManager
import java.util.Optional

// Supertypes of WrappedHolder.
interface DiagnosticListener { fun logDiagnosticCompressed() }
interface ResultListener { fun onResultCode(resultCode: Int, extra: Any?) }
interface ValueSource { fun lookupOptional(key: Any?): Optional<Any> }
interface SessionFactory { fun openSession(name: String): SessionHandle }

interface SessionHandle
/** A session over the host's writable handle. */
class SessionWrapper(@JvmField val handle: Any?) : SessionHandle
interface EditorHost { fun obtainHandle(): Any? }
interface ComponentSource
interface KeyHolder

/** The API 30+ insets-controller shape: it keeps the view. */
class ViewArgument(@JvmField var view: View)

fun interface DensitySource { fun density(): Float }
object ScrollDefaults { val friction get() = ViewConfiguration.getScrollFriction() }

/** Fling decay spline parameters. */
class FlingSettings(@JvmField val kind: Int) {
    var friction = 0f
    var physicalCoefficient = 0f
}

class Api28Variant(@JvmField val n: Int)
class LegacyVariant(@JvmField val n: Int)

/** Shows the soft keyboard for [view] (kind 0). */
class FocusedViewTask(private val view: View, private val kind: Int) : Runnable {
    override fun run() {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 0)
    }
}

// Pointer records.
class LongKeyMap<V>(initialCapacity: Int? = null) : HashMap<Long, V>(initialCapacity ?: 16)
class InputBatch(@JvmField val records: List<RecordInput>)
fun interface PositionMapper { fun mapPosition(screenPosition: Long): Long }
class DiffResult(@JvmField val changes: LongKeyMap<Any>, @JvmField val batch: InputBatch)

class RecordInput(
    val id: Long, val uptime: Long, val position: Long, val screenPosition: Long, val down: Boolean, val pressure: Float,
    val type: Int, val issuesEnterExit: Boolean, val historical: List<*>, val scrollDelta: Long
)

/** What is kept of a pointer that is still down. */
class RecordState(val uptime: Long, val screenPosition: Long, val down: Boolean)

/** A pointer change with its previous sample. */
class RecordOutput(
    val id: Long, val uptime: Long, val position: Long, val down: Boolean, val pressure: Float,
    val previousUptime: Long, val previousPosition: Long, val previousDown: Boolean,
    val type: Int, val issuesEnterExit: Boolean, val historical: List<*>, val scrollDelta: Long
)

interface Receiver
/** Delivers values to [receiver] forever. */
interface Dispatcher { suspend fun dispatch(receiver: Receiver): Nothing }

// Multi-value map.
/** The values (two or more) stored under one key. */
class ValueSet : LinkedHashSet<Any?>()

object HashMetadata {
    /** Metadata of a table with no slots: the sentinel byte, empty bytes, and the trailing word. */
    @JvmField val emptyGroup = longArrayOf(-0x7f7f7f7f7f7f7f01L, -1L)
}

/**
 * Open-addressing hash map with linear probing over 2^n - 1 slots. [metadata] holds one control
 * byte per slot, 8 per word (low byte first): below 0x80 full (7 bits of the hash), 0x80 empty,
 * 0xFE deleted, 0xFF the sentinel after the last slot; one trailing word follows.
 */
class OpenHashMap<K, V> {
    @JvmField var metadata = HashMetadata.emptyGroup
    @JvmField var keys = arrayOfNulls<Any?>(0)
    @JvmField var values = arrayOfNulls<Any?>(0)
    var size = 0
        private set
    private var used = 0 // full and deleted slots

    /**
     * Slot i is byte i % 8 of word i / 8. Slot 10, for example, is word 1 shifted right by 16.
     */
    private fun control(i: Int) = (metadata[i shr 3] ushr ((i and 7) shl 3)).toInt() and 0xff
    private fun setControl(i: Int, c: Int) {
        val shift = (i and 7) shl 3
        metadata[i shr 3] = metadata[i shr 3] and (0xffL shl shift).inv() or (c.toLong() shl shift)
    }
    /**
     * The low 7 bits of this hash go into the control byte and the rest pick the start slot. A
     * null key hashes as 0.
     */
    private fun hash(key: Any?) = key.hashCode() * -0x61c88647

    /** The slot of [key], or -1. */
    private fun find(key: Any?): Int {
        val h = hash(key)
        // coerceAtLeast(1) avoids dividing by zero when the table has no slots.
        var i = (h ushr 7) % keys.size.coerceAtLeast(1)
        for (n in keys.indices) {
            val c = control(i)
            // Only an empty slot ends a probe chain. Deleted slots are stepped over, so keys
            // placed past a removal stay reachable.
            if (c == 0x80) return -1
            if (c == h and 0x7f && keys[i] == key) return i
            i = (i + 1) % keys.size
        }
        return -1
    }

    @Suppress("UNCHECKED_CAST")
    fun get(key: Any?): V? = find(key).let { if (it < 0) null else values[it] as V? }

    fun remove(key: Any?) = find(key).let { if (it >= 0) removeValueAt(it) }

    /** The slot of [key] if present; else the inverse of a free slot, already claimed for it. */
    fun findSlot(key: Any?): Int {
        find(key).let { if (it >= 0) return it }
        // The table grows once full plus deleted slots reach 7/8 of it. Sizes run 7, 15, 31, and
        // resizing also discards deleted slots.
        if (used >= keys.size * 7 / 8) resize(maxOf(7, keys.size * 2 + 1))
        val h = hash(key)
        var i = (h ushr 7) % keys.size
        // This stops at the first empty or deleted slot. Reusing a deleted slot leaves used
        // unchanged.
        while (control(i) < 0x80) i = (i + 1) % keys.size
        if (control(i) == 0x80) used++
        setControl(i, h and 0x7f)
        size++
        return i.inv()
    }

    fun removeValueAt(slot: Int) {
        // Marking the slot deleted rather than empty keeps later keys in the same chain findable.
        setControl(slot, 0xfe)
        keys[slot] = null
        values[slot] = null
        size--
    }

    private fun resize(capacity: Int) {
        val oldKeys = keys
        val oldValues = values
        // The full slots are collected before the metadata is replaced.
        val full = oldKeys.indices.filter { control(it) < 0x80 }
        // Every slot starts empty. Capacity 7 needs 2 words and capacity 15 needs 3: the slots,
        // the sentinel, and the trailing word.
        metadata = LongArray((capacity shr 3) + 2) { -0x7f7f7f7f7f7f7f80L }
        metadata[metadata.size - 1] = -1L
        keys = arrayOfNulls(capacity)
        values = arrayOfNulls(capacity)
        setControl(capacity, 0xff)
        used = 0
        size = 0
        // findSlot recounts size and used while the surviving entries are put back.
        for (i in full) findSlot(oldKeys[i]).inv().let { keys[it] = oldKeys[i]; values[it] = oldValues[i] }
    }
}
