/*
 * Robolectric tests for the helpers in package unnamed, mostly one helper per test. They cover
 * tint lists per drawable, the rating drawable, menu item updates, tagged group writing, canvas
 * transforms, a depth-ordered node set, a multi-value map over OpenHashMap, pointer record
 * merging, typed floats in a Parcel, line counting, saved-state creation and dispatch function
 * modes. Most tests build the object directly and assert on a visible result: colours, layers,
 * bytes or recorded canvas calls. ctx wraps the application in R.style.AppTheme so theme
 * attributes resolve when tints and drawables are built.
 */
package com.zenvivan

import android.graphics.Canvas
import android.graphics.PorterDuffColorFilter
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.Parcel
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupMenu
import com.zenvivan.myapp.R
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.*

@RunWith(RobolectricTestRunner::class)
class RestTest {
    private val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test fun tintListsByDrawable() {
        val tints = AlertRefreshUseCase()
        // A negative attribute in a state set means the state is absent, so this array is the
        // disabled state. on(state) builds enabled plus one more state.
        val disabled = intArrayOf(-android.R.attr.state_enabled)
        fun on(state: Int) = intArrayOf(android.R.attr.state_enabled, state)
        assertEquals(0xFF757575.toInt(), tints.getTintList(ctx, R.drawable.abc_ic_menu_copy_mtrl_am_alpha)!!.defaultColor)
        assertEquals(0x61000000, tints.getTintList(ctx, R.drawable.abc_tab_indicator_material)!!.getColorForState(disabled, 0))
        // Worked values for the button tint: pressed lays 0x33 black (alpha 0.2) over 0xD6, and
        // 214 × 0.8 ≈ 171 = 0xAB per channel. Disabled keeps the colour at alpha 0.3 × 255 ≈ 77 =
        // 0x4D.
        val button = tints.getTintList(ctx, R.drawable.abc_btn_default_mtrl_shape)!!
        assertEquals(0xFFD6D7D7.toInt(), button.defaultColor)
        // colorControlHighlight #33000000 over the button colour
        assertEquals(0xFFABACAC.toInt(), button.getColorForState(on(android.R.attr.state_pressed), 0))
        // alpha scaled by android:disabledAlpha (0.3 in Theme.Material)
        assertEquals(0x4DD6D7D7, button.getColorForState(disabled, 0))
        // The switch thumb has a checked colour that differs from its default.
        val thumb = tints.getTintList(ctx, R.drawable.abc_switch_thumb_material)!!
        assertEquals(0xFF1E88E5.toInt(), thumb.getColorForState(on(android.R.attr.state_checked), 0))
        assertEquals(0xFFF1F1F1.toInt(), thumb.defaultColor)
        // A drawable with no tint entry gets null.
        assertNull(tints.getTintList(ctx, R.drawable.abc_star_black_48dp))
    }

    @Test fun ratingDrawableAndTint() {
        // The rating drawable is a three-layer list whose progress layer is a bitmap repeating
        // along x.
        val stars = AlertRefreshUseCase.createRatingDrawable(DrawableLoader(), ctx, android.R.dimen.app_icon_size)
        assertEquals(3, stars.numberOfLayers)
        val progress = stars.findDrawableByLayerId(android.R.id.progress) as BitmapDrawable
        assertEquals(Shader.TileMode.REPEAT, progress.tileModeX)
        // A colour with a null mode still leaves a PorterDuff colour filter on the drawable.
        AlertRefreshUseCase.applyTint(progress, 0xFFFF0000.toInt(), null)
        assertTrue(progress.colorFilter is PorterDuffColorFilter)
    }

    @Test fun menuItemsFollowTheirCallbacks() {
        val menu = PopupMenu(ctx, View(ctx)).menu
        // A callback for an id already in the menu keeps one item, so ids 0, 0 and 3 leave two
        // items, and item 0 is titled Copy.
        AlertRefreshUseCase.updateMenuItem(menu, 0, {})
        AlertRefreshUseCase.updateMenuItem(menu, 0, {})
        AlertRefreshUseCase.updateMenuItem(menu, 3, {})
        assertEquals(2, menu.size())
        assertEquals("Copy", menu.findItem(0).title.toString())
        // A null callback removes the item.
        AlertRefreshUseCase.updateMenuItem(menu, 0, null)
        assertNull(menu.findItem(0))
        // An id with no branch in addMenuItem's when fails with NoWhenBranchMatchedException.
        assertThrows(NoWhenBranchMatchedException::class.java) { AlertRefreshUseCase.addMenuItem(7, menu) }
    }

    @Test fun groupsAreWrappedInStartAndEndTags() {
        // Through SourceTarget, the schema writes only a bare tag, field 1 wire type 0 (byte 08),
        // between the group's start and end tags. The end tag is 300 shl 3 or 4 = 2404, encoded as
        // E4 12.
        val glance = ByteArrayOutputStream()
        ContainerWrapper(SourceTarget(glance)).writeGroup(300, object : MessageBase() {}, object : Schema {
            override fun writeTo(message: MessageBase, writer: ContainerWrapper?) = (writer!!.target as SourceTarget).writeTag(1, 0)
        })
        // 300 shl 3 or 3 = 2403, a two-byte varint
        assertEquals(listOf(0xE3, 0x12, 0x08, 0xE4, 0x12), glance.toByteArray().map { it.toInt() and 0xff })
        // Through Transformer, field 1 gives start tag 0x0B (1 shl 3 or 3) and end tag 0x0C.
        // Inside them, bytes field 2 writes tag 0x12, length 2, then h and i.
        val store = ByteArrayOutputStream()
        ContainerWrapper(Transformer(store)).writeGroup(1, object : PbMessageBase() {}, object : PbSchema {
            override fun writeTo(message: PbMessageBase, writer: ContainerWrapper?) = writer!!.writeBytes(2, ByteChunk("hi".toByteArray()))
        })
        assertEquals(listOf(0x0B, 0x12, 2, 'h'.code, 'i'.code, 0x0C), store.toByteArray().map { it.toInt() })
    }

    @Test fun canvasTransformsAboutPivotAndInset() {
        // Records translate and scale calls as strings instead of drawing.
        val calls = mutableListOf<String>()
        val canvas = object : Canvas() {
            override fun translate(dx: Float, dy: Float) { calls += "t $dx $dy" }
            override fun scale(sx: Float, sy: Float) { calls += "s $sx $sy" }
        }
        // The holder exposes a mutable Long size of 100 by 50, so inset can shrink it and the test
        // can read it back.
        var size = SizeFactory.of(100f, 50f)
        val holder = object : CanvasHolder {
            override fun canvas() = canvas
            override fun size() = size
            override fun setSize(newSize: Long) { size = newSize }
        }
        val wrapper = ContainerWrapper(0, holder)
        // Scaling about pivot (10, 20) translates to the pivot, scales, then translates back.
        wrapper.scale(2f, 3f, Vectors.offset(10f, 20f))
        assertEquals(listOf("t 10.0 20.0", "s 2.0 3.0", "t -10.0 -20.0"), calls)
        calls.clear()
        // Insets of left 10, top 5, right 20 and bottom 5 give width 100 - 10 - 20 = 70 and height
        // 50 - 5 - 5 = 40, and the canvas moves by the left and top insets.
        wrapper.inset(10f, 5f, 20f, 5f)
        assertEquals(70f, Sizes.width(size))
        assertEquals(40f, Sizes.height(size))
        assertEquals(listOf("t 10.0 5.0"), calls)
        // Top plus bottom, 30 + 30 = 60, exceeds the height of 40, so inset throws and the size
        // stays unchanged.
        assertThrows(IllegalArgumentException::class.java) { wrapper.inset(0f, 30f, 0f, 30f) }
        assertEquals(40f, Sizes.height(size))
    }

    @Test fun depthSortedSetKeepsAttachedNodesInDepthOrder() {
        // Kind 26 holds a ListenerSet ordered by depth, and the two depth-1 nodes come out in the
        // order they were added here.
        val set = ContainerWrapper(26)
        val (deep, a, b) = listOf(Node(3), Node(1), Node(1)).onEach { it.attached = true }
        listOf(deep, a, b).forEach(set::addNode)
        assertEquals(listOf(a, b, deep), (set.target as ListenerSet).toList())
        assertTrue(set.removeNode(a))
        // Adding or removing a node that is not attached throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { set.addNode(Node(0)) }
        assertThrows(IllegalStateException::class.java) { set.removeNode(Node(0)) }
    }

    @Test fun multiValueMap() {
        // Kind 23 wraps an OpenHashMap in which a key holds one value directly until a second,
        // distinct value turns it into a set.
        val holder = WrappedHolder(23, false)
        val map = holder.wrapped as OpenHashMap<*, *>
        val one = "one"
        holder.putMerged("k", one)
        // Putting the same value again leaves the single value in place.
        holder.putMerged("k", one)
        assertSame(one, map.get("k"))
        holder.putMerged("k", "two")
        assertEquals(setOf("one", "two"), map.get("k"))
        // Removing both values empties the key completely, so get returns null.
        assertTrue(holder.removeValue("k", "one"))
        assertTrue(holder.removeValue("k", "two"))
        assertNull(map.get("k"))
        // enough keys to grow past one metadata group
        for (i in 0 until 20) holder.putMerged(i, if (i % 2 == 0) one else "x$i")
        // Key 1 then holds x1 and one. removeByValue(one) drops every even key, whose only value
        // was one, and strips one from key 1's set, leaving 10 keys. Key 1 stays a set holding x1,
        // while key 3 keeps its plain value.
        holder.putMerged(1, one)
        holder.removeByValue(one)
        assertEquals(10, map.size)
        assertNull(map.get(0))
        assertEquals(setOf("x1"), map.get(1))
        assertEquals("x3", map.get(3))
    }

    @Test fun mergeRecordsPairsEachPointerWithItsPreviousSample() {
        // Screen positions are each position plus 100, and the mapper subtracts 100, so mapping
        // gives back the given positions.
        fun rec(id: Long, t: Long, pos: Long, down: Boolean) = RecordInput(id, t, pos, pos + 100, down, 1f, 1, false, emptyList<Any>(), 0L)
        val holder = WrappedHolder(18, false)
        val mapper = PositionMapper { it - 100 }
        // In the first batch no pointer was seen before, so pointer 1's previous sample is its own
        // uptime and position, with previousDown false.
        val first = holder.mergeRecords(InputBatch(listOf(rec(1, 10, 5, true), rec(2, 10, 7, false))), mapper).changes
        val new = first[1L] as RecordOutput
        assertEquals(listOf(10L, 5L, false), listOf(new.previousUptime, new.previousPosition, new.previousDown))
        // In the second batch pointer 1's previous sample is its earlier state: down at time 10,
        // position 5. Pointer 2 was up, so its previousDown is false.
        val second = holder.mergeRecords(InputBatch(listOf(rec(1, 20, 6, false), rec(2, 20, 8, true))), mapper).changes
        val moved = second[1L] as RecordOutput
        assertEquals(listOf(10L, 5L, true), listOf(moved.previousUptime, moved.previousPosition, moved.previousDown))
        assertEquals(false, (second[2L] as RecordOutput).previousDown)
        // Only pointers down in the latest batch stay in the LongKeyMap: pointer 2 remains, and
        // pointer 1, now up, is dropped.
        assertEquals(setOf(2L), (holder.wrapped as LongKeyMap<*>).keys)
    }

    @Test fun writeTypedFloatWritesTypeByteThenFloat() {
        val parcel = Parcel.obtain()
        // The type comes from the bits above the low 32 and the float from the low 32: sp(12)
        // writes type 1 then 12, and the second value writes 2 then 2.5.
        val holder = WrappedHolder(parcel as Any)
        holder.writeTypedFloat(KtSupport.sp(12))
        holder.writeTypedFloat(0x200000000L or 2.5f.toRawBits().toLong())
        holder.writeTypedFloat(0L)
        holder.writeTypedFloat(0x300000000L or 1f.toRawBits().toLong())
        parcel.setDataPosition(0)
        assertEquals(listOf<Any>(1.toByte(), 12f, 2.toByte(), 2.5f, 0.toByte(), 0.toByte(), 1f),
            listOf(parcel.readByte(), parcel.readFloat(), parcel.readByte(), parcel.readFloat(), parcel.readByte(), parcel.readByte(), parcel.readFloat()))
        parcel.recycle()
    }

    @Test fun countWrapsCountsEveryStartedLine() {
        // Every started line counts: 10 with width 4 starts lines at 0, 4 and 8, 8 gives 2, and 0
        // gives none.
        assertEquals(3, WrappedHolder.countWraps(10, 4))
        assertEquals(2, WrappedHolder.countWraps(8, 4))
        assertEquals(0, WrappedHolder.countWraps(0, 4))
    }

    @Test fun savedStateCreatorReadsOnlyEmptyStates() {
        // The parcel form of EMPTY_STATE reads back as the same singleton.
        val empty = Parcel.obtain().apply { AbsSavedState.EMPTY_STATE.writeToParcel(this, 0); setDataPosition(0) }
        assertSame(AbsSavedState.EMPTY_STATE, AbsSavedState.CREATOR.createFromParcel(empty))
        // A parcel holding any other Parcelable makes createFromParcel throw
        // IllegalStateException.
        val full = Parcel.obtain().apply { writeParcelable(Bundle(), 0); setDataPosition(0) }
        assertThrows(IllegalStateException::class.java) { AbsSavedState.CREATOR.createFromParcel(full) }
        assertEquals(2, AbsSavedState.CREATOR.newArray(2).size)
    }

    @Test fun dispatchFunctionModes() {
        val parent = FrameLayout(ctx)
        val child = View(ctx).also(parent::addView)
        // parentViewFinder returns the view's parent, and null for a FrameLayout that has no
        // parent.
        assertSame(parent, DispatchFunction.parentViewFinder.apply(child))
        assertNull(DispatchFunction.parentViewFinder.apply(parent))
        assertEquals("Named", DispatchFunction.simpleNameFinder.apply(Named()))
        val unset = object : FlagSource { override val flag: Boolean? = null }
        // With the flag unset, modes 3 and 4 give true and modes 5 and 7 give false. A flag set to
        // false overrides mode 3's result.
        assertEquals(listOf(true, true, false, false), listOf(3, 4, 5, 7).map { DispatchFunction(1, it).apply(unset) })
        assertEquals(false, DispatchFunction(1, 3).apply(object : FlagSource { override val flag = false }))
        // Mode 6 skips the subtree of a node whose owner is not attached. Once the owner is
        // attached, traversal continues and pending is null afterwards.
        val node = TraversalNode(Node(0)).apply { pending = "x" }
        assertEquals(TraversalAction.SkipSubtreeAndContinueTraversal, DispatchFunction(1, 6).apply(node))
        node.owner.attached = true
        assertEquals(TraversalAction.ContinueTraversal, DispatchFunction(1, 6).apply(node))
        assertNull(node.pending)
        // Mode 9 gives true for a target modifier and false for a colour modifier, and mode 42
        // gives true for a Candidate.
        assertEquals(true, DispatchFunction(1, 9).apply(object : TargetModifier {}))
        assertEquals(false, DispatchFunction(1, 9).apply(object : ColorModifier {}))
        assertEquals(true, DispatchFunction(1, 42).apply(object : Candidate {}))
    }

    // simpleNameFinder returns this class's simple name, Named.
    private class Named : NamedElement
}
