package unnamed

import android.os.Parcel
import java.util.concurrent.atomic.AtomicReference

// AbsSavedState
/** The "no super state" marker. */
class EmptySavedState : AbsSavedState()

/** Reads back only an empty saved state: a stored super state throws. */
class SavedStateCreator(@JvmField val mode: Int) : android.os.Parcelable.ClassLoaderCreator<AbsSavedState> {
    override fun createFromParcel(parcel: Parcel, loader: ClassLoader?): AbsSavedState {
        // This read consumes the super-state slot. Every read that does not throw returns the
        // shared EMPTY_STATE.
        if (parcel.readParcelable<android.os.Parcelable>(loader) != null) throw IllegalStateException("superState must be null")
        return AbsSavedState.EMPTY_STATE
    }

    override fun createFromParcel(parcel: Parcel) = createFromParcel(parcel, null)
    override fun newArray(size: Int) = arrayOfNulls<AbsSavedState>(size)
}

// DispatchFunction
interface NamedElement
/** May carry a boolean flag; null when unset. */
interface FlagSource { val flag: Boolean? }
/** A node visited by a tree walk; its owner is a layout Node. */
class TraversalNode(@JvmField val owner: Node) { @JvmField var pending: Any? = null }
enum class TraversalAction { ContinueTraversal, SkipSubtreeAndContinueTraversal }
interface TargetModifier : ColorModifier
interface Candidate

// Small types that other classes use.
interface CollectionMarker

object ConfigReader {
    /** The system property [name] as a long; [default] when absent; outside min..max throws IllegalStateException. */
    @JvmStatic
    fun readLong(name: String, default: Long, min: Long, max: Long): Long {
        // An absent property skips the range check, so default need not lie in min..max. A
        // non-numeric value throws NumberFormatException from toLong.
        val value = (System.getProperty(name) ?: return default).toLong()
        check(value in min..max) { "System property '$name' should be in range $min..$max, but is '$value'" }
        return value
    }
}

class UnpipedValue(@JvmField val value: Long)
class ChannelSlot : AtomicReference<Any?>()
class UnsetValue { @JvmField var index = 0 }
interface WidgetSizeMode
