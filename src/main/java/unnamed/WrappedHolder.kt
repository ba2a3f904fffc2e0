/*
 * Wraps one untyped value whose meaning depends on the constructor used: a map of values, a view,
 * a parcel, a profile-install receiver, a record map, an editor host, a value source or a
 * dispatcher. Each method casts the field to the type it needs, so only methods that match the
 * constructor work, and any other cast fails. The map helpers keep either one value or a ValueSet
 * per key, merging on insert and shrinking on removal. The record merge pairs each incoming record
 * with the state stored from the previous batch.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.os.Parcel
import android.util.Log
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.profileinstaller.ProfileInstallReceiver
import java.util.LinkedHashSet
import java.util.Optional
import java.util.concurrent.CopyOnWriteArrayList

open class WrappedHolder : DiagnosticListener, ValueSource, ResultListener, SessionFactory {

    @JvmField
    var wrapped: Any? = null

    constructor()

    /**
     * Below API 30 the view is wrapped in another holder through the value constructor; from API
     * 30 it goes into a ViewArgument.
     */
    constructor(view: View) {
        if (Build.VERSION.SDK_INT < 30) {
            wrapped = WrappedHolder(view as Any)
        } else {
            wrapped = ViewArgument(view)
        }
    }

    constructor(value: Any?) {
        wrapped = value
    }

    constructor(runnable: Runnable) {
        wrapped = CopyOnWriteArrayList<Any>()
    }

    /**
     * The coefficient is density × 386.0878 × 160 × 0.84; at density 2.0 that gives about 103,780.
     */
    constructor(densitySource: DensitySource) {
        val friction = ScrollDefaults.friction
        val settings = FlingSettings(0)
        settings.friction = friction
        val density = densitySource.density()
        settings.physicalCoefficient = density * 386.0878f * 160.0f * 0.84f
        wrapped = settings
    }

    constructor(editorHost: EditorHost) {
        wrapped = editorHost
    }

    constructor(source: ComponentSource) {
        wrapped = source
    }

    /**
     * Picks an empty container by kind; kind 17 chooses its variant by API level, and any unlisted
     * kind leaves the field null.
     */
    constructor(kind: Int, flag: Boolean) {
        wrapped = when (kind) {
            5 -> SparseIntArray()
            8 -> SparseArray<Any?>(10)
            17 -> {
                if (Build.VERSION.SDK_INT >= 28) {
                     Api28Variant(11)
                } else {
                     LegacyVariant(11)
                }
            }
            18 -> LongKeyMap<Any?>(null)
            22 -> LinkedHashSet<Any?>()
            23 -> OpenHashMap<Any, Any?>()
            else -> null
        }
    }

    /**
     * A key holds either one value, compared with equals here, or a ValueSet. Removing the last
     * member of a set drops the key too, and an absent key returns false.
     */
    fun removeValue(key: Any?, value: Any?): Boolean {
        val map = wrapped as OpenHashMap<Any, Any>
        val current = map.get(key) ?: return false

        if (current is ValueSet) {
            val removed = current.remove(value)
            if (removed && current.isEmpty()) {
                 map.remove(key)
            }
            return removed
        }
        if (current == value) {
            map.remove(key)
            return true
        }
        return false
    }

    /**
     * Walks the map's metadata in groups of eight slot bytes and removes the value under every
     * key; unlike removeValue, a single value must be the same instance to match.
     */
    fun removeByValue(value: Any?) {
        val map = wrapped as OpenHashMap<Any, Any>
        val metadata = map.metadata
        val lastGroup = metadata.size - 2
        if (lastGroup < 0) return

        var group = 0
        while (true) {
            var word = metadata[group]
            // Skip groups in which no slot is occupied
            if (((word.inv() shl 7) and word and -9187201950435737472L) != -9187201950435737472L) {
                // Every group before the last checks 8 slots and the last checks 7: with lastGroup
                // 2, group 0 gives 8, group 2 gives 7, and the loop then returns.
                val slotCount = 8 - ((group - lastGroup).inv() ushr 31)
                for (j in 0 until slotCount) {
                    // A low byte below 0x80 marks an occupied slot
                    if ((word and 0xffL) < 128L) {
                        val slot = (group shl 3) + j
                        val key = map.keys[slot]
                        val current = map.values[slot]
                        val shouldRemove = if (current is ValueSet) {
                            current.remove(value)
                            current.isEmpty()
                        } else {
                            current === value
                        }
                        if (shouldRemove) {
                            map.removeValueAt(slot)
                        }
                    }
                    // Shifting brings the next slot's byte into the low position.
                    word = word shr 8
                }
                if (slotCount != 8) {
                    return
                }
            }
            if (group == lastGroup) {
                return
            }
            group++
        }
    }

    /**
     * findSlot returns the index when the key is found, or the inverted free slot on a miss, which
     * index.inv() recovers. A different value for an existing key turns a single value into a
     * ValueSet of both, while storing the same instance again leaves the entry unchanged.
     */
    fun putMerged(key: Any?, value: Any?) {
        val map = wrapped as OpenHashMap<Any, Any>
        val index = map.findSlot(key)
        val found = index >= 0
        val existing = if (found) map.values[index] else null
        var stored = value

        if (existing != null) {
            if (existing is ValueSet) {
                existing.add(value)
                stored = existing
            } else if (existing !== value) {
                val newSet = ValueSet()
                newSet.add(existing)
                newSet.add(value)
                stored = newSet
            } else {
                stored = existing
            }
        }

        if (!found) {
            map.keys[index.inv()] = key
            map.values[index.inv()] = stored
        } else {
            map.values[index] = stored
        }
    }

    fun hideKeyboard() {
        val view = wrapped as View? ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun focusView() {
        val view = wrapped as View? ?: return

        // Edit-mode or text-editor views take focus themselves; otherwise the window's current
        // focus is used, then the content view, and nothing is posted without window focus.
        var focusView: View? = if (view.isInEditMode || view.onCheckIsTextEditor()) {
            view.requestFocus()
            view
        } else {
            view.rootView.findFocus()
        }

        if (focusView == null) {
            focusView = view.rootView.findViewById<View>(android.R.id.content)
        }

        if (focusView == null || !focusView.hasWindowFocus()) return

        focusView.post(FocusedViewTask(focusView, 0))
    }

    fun writeByte(value: Byte) {
        val parcel = wrapped as Parcel
        parcel.writeByte(value)
    }

    fun writeFloat(value: Float) {
        val parcel = wrapped as Parcel
        parcel.writeFloat(value)
    }

    /**
     * The unit type is written as a byte, 1 or 2 for the two known nonzero types. The float
     * follows only when the type isn't 0L, so a reader must check the byte first.
     */
    fun writeTypedFloat(unitValue: Long) {
        val unitType = PackedUnit.typeOf(unitValue)
        var type = 0
        if (!UnitType.same(unitType, 0L)) {
            if (UnitType.same(unitType, 0x100000000L)) {
                type = 1
            } else if (UnitType.same(unitType, 0x200000000L)) {
                type = 2
            }
        }
        writeByte(type.toByte())
        if (!UnitType.same(PackedUnit.typeOf(unitValue), 0L)) {
            writeFloat(PackedUnit.valueOf(unitValue))
        }
    }

    override fun onResultCode(resultCode: Int, extra: Any?) {
        val message = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6 to 8 are logged as errors with extra as the throwable; the rest, including
        // unlisted codes with an empty message, are debug logs.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", message, extra as Throwable?)
        } else {
            Log.d("ProfileInstaller", message)
        }
        (wrapped as ProfileInstallReceiver).setResultCode(resultCode)
    }

    override fun logDiagnosticCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * For each incoming record, the previous time, position and down flag come from the stored
     * state, with the position passed through positionMapper. When no state is stored, they come
     * from the record itself with down false. Only records still down stay stored, so once a
     * record is up its next appearance starts fresh.
     */
    fun mergeRecords(batch: InputBatch, positionMapper: PositionMapper): DiffResult {
        val storedRecords = wrapped as LongKeyMap<Any>
        val incomingRecords = batch.records as List<RecordInput>
        val processedRecords = LongKeyMap<Any>(incomingRecords.size)

        for (i in incomingRecords.indices) {
            val input = incomingRecords[i]
            val id = input.id

            val storedRecord = storedRecords.get(id) as RecordState?
            val previousTime: Long
            val previousPosition: Long
            val previousDown: Boolean
            if (storedRecord == null) {
                previousTime = input.uptime
                previousPosition = input.position
                previousDown = false
            } else {
                previousTime = storedRecord.uptime
                previousDown = storedRecord.down
                previousPosition = positionMapper.mapPosition(storedRecord.screenPosition)
            }

            processedRecords.put(input.id, RecordOutput(
                input.id, input.uptime, input.position, input.down, input.pressure,
                previousTime, previousPosition, previousDown,
                input.type, input.issuesEnterExit, input.historical, input.scrollDelta
            ))

            val down = input.down
            if (down) {
                storedRecords.put(id, RecordState(input.uptime, input.screenPosition, down))
            } else {
                storedRecords.remove(id)
            }
        }

        return DiffResult(processedRecords, batch)
    }

    override fun openSession(name: String): SessionHandle {
        val host = wrapped as EditorHost
        return SessionWrapper(host.obtainHandle())
    }

    override fun lookupOptional(key: Any?): Optional<Any> {
        val provider = wrapped as ValueSource
        // A null from the provider becomes an empty Optional.
        return Optional.ofNullable(provider.lookupOptional(key as KeyHolder?))
    }

    /**
     * Declared to return Nothing, so it only ends by throwing or by never resuming.
     */
    suspend fun dispatch(receiver: Receiver): Nothing {
        val dispatcher = wrapped as Dispatcher
        dispatcher.dispatch(receiver)
    }

    companion object {

        @JvmStatic
        fun countWraps(characters: Int, maxLength: Int): Int {
            var count = 0
            var currentLength = 0
            
            for (i in 0 until characters) {
                currentLength++
                if (currentLength == maxLength) {
                    count++
                    currentLength = 0
                } else if (currentLength > maxLength) {
                    count++
                    currentLength = 1
                }
            }
            
            // A partly filled final line counts as one more wrap.
            if (currentLength > 0) {
                count++
            }
            
            return count
        }
    }
}
