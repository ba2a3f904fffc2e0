/*
 * Packs many unrelated roles into one class: kind picks the role, and target holds the object that
 * role works on, such as a content info or its builder, a protobuf output, a canvas holder, arc
 * segments, a menu host, a coordinator layout or a location client. Each constructor fixes kind
 * and fills target. Each method casts target to the type its role expects, so calling it on a
 * wrapper of another kind throws. The two writer constructors point their output's writer back at
 * this wrapper.
 */
package unnamed

import android.content.ClipData
import android.content.Context
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.os.WorkSource
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.gms.common.internal.BaseGmsClient
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap

/**
 * Kinds filled by the constructors shown: 1 holds floats, 3 and the default branch hold schema
 * holders, 9 holds a Client, 12 holds arc arrays, 14 holds a ListenerQueue, 17 and 18 hold
 * writers, 21 holds a ContentInfo.Builder and 22 holds a ContentInfo. Casts such as to
 * CanvasHolder or MenuHost rely on target being assigned from outside, since it is a public var.
 */
class ContainerWrapper(
    @JvmField val kind: Int,
    @JvmField var target: Any?
) : PanelCallbacks, MenuCallbacks, ContentInfoProvider, ItemCallbacks, ResultCallbacks, WindowInsetsCallbacks, SettingsCallbacks {
    companion object {

        /**
         * Written only by getInstance here, but it is public, so outside code can also replace it.
         */
        @JvmStatic
        var sInstance: ContainerWrapper? = null

        @JvmStatic
        val nullInfoFactory = NullFactory(1)

        @JvmStatic
        val sharedFactory = SharedFactory(1)

        @JvmStatic
        val fallbackInfoFactory = ConcurrentFactory(1)

        @JvmStatic
        val defaultConfig = ConfigData(0, 0, 0, false, false)

        @JvmStatic
        val emptyFactory = SharedFactory(0)

        @JvmStatic
        val bradfordMatrix = ContainerWrapper(
            1,
            floatArrayOf(
                0.8951f, -0.7502f, 0.0389f,
                0.2664f, 1.7135f, -0.0685f,
                -0.1614f, 0.0367f, 1.0296f
            )
        )

        /**
         * Synchronized, so concurrent first calls create only one instance. It is built through
         * the Boolean constructor, which ignores its flag, so it has kind 0 and a null target.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): ContainerWrapper {
            var instance = sInstance
            if (instance == null) {
                instance = ContainerWrapper(0, false)
                sInstance = instance
            }
            return instance
        }
    }

    /**
     * Builds the target for the kind. Kinds without a branch, 0 and 1 included, get the glance
     * protobuf schema holder.
     */
    constructor(kind: Int) : this(kind, null) {
        val newTarget: Any
        when (kind) {
            3 -> {
                var info: PbInfo
                try {
                    // Looks up the descriptor factory by reflection and calls its static
                    // getInstance. A missing class, a failing call or a wrong result type all fall
                    // back to fallbackInfoFactory.
                    info = Class.forName("androidx.datastore.preferences.protobuf.DescriptorMessageInfoFactory")
                        .getDeclaredMethod("getInstance").invoke(null) as PbInfo
                } catch (e: Exception) {
                    info = fallbackInfoFactory
                }

                // The generated factory comes first, and the looked-up or fallback factory second.
                newTarget = PbSchemaHolder().apply {
                    factories = arrayOf<PbInfo>(
                        ConcurrentFactory.generatedFactory,
                        info
                    )
                }
            }
            5 -> {
                newTarget = ActionRunner(this)
            }
            14 -> {
                newTarget = ListenerQueue(15)
            }
            20 -> {
                newTarget = QueueBuilder(QueueClock.instance)
            }
            25 -> {
                newTarget = Handlers.createAsync(Looper.getMainLooper())
            }
            26 -> {
                CoreHelpers.lazy(LazyThreadSafetyMode.NONE, Options.initializer)
                newTarget = ListenerSet(ListenerFactory(8))
            }
            27 -> {
                newTarget = ConcurrentHashMap<Any?, Any?>(16)
            }
            else -> {
                var info: MessageInfo
                try {
                    info = Class.forName("androidx.glance.appwidget.protobuf.DescriptorMessageInfoFactory")
                        .getDeclaredMethod("getInstance").invoke(null) as MessageInfo
                } catch (e: Exception) {
                    info = nullInfoFactory
                }
                newTarget = SchemaHolder().apply {
                    factories = arrayOf<MessageInfo>(
                        NullFactory.generatedFactory,
                        info
                    )
                }
            }
        }
        // Every branch assigns newTarget, so target is always replaced after the primary constructor
        // stores null.
        target = newTarget
    }

    /**
     * The flag is unused, so target stays null.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null)

    /**
     * Kind 9: the null stored by the primary constructor is replaced by a Client for context.
     */
    constructor(context: Context) : this(9, null) {
        target = Client(
            context,
            Client.api,
            ClientOptions.none,
            ClientSettings.defaults
        )
    }

    /**
     * Kind 17: writeGroup with a Schema passes output.writer, which is set to this wrapper here,
     * to the schema, so nested writes go back through this wrapper.
     */
    constructor(output: SourceTarget) : this(17, null) {
        target = output
        output.writer = this
    }

    /**
     * Kind 12: builds one row of arc segments per interval between consecutive times. times must
     * not be empty, because an empty array gives a negative size and throws. modes needs at least
     * times.size - 1 entries, and each point array holds x, y pairs.
     */
    constructor(modes: IntArray, times: FloatArray, points: Array<FloatArray>)
            : this(12, null) {
        val arcs = arrayOfNulls<Array<ArcSegment>>(times.size - 1)
        // lastArc keeps the last arc direction; modes 0, 4 and 5 leave it unchanged
        var lastArc = 1
        var arcMode = 1
        val size = times.size - 1
        // Example from the initial state: modes 0, 3, 3 give arc modes 3, 2, 1, because mode 0
        // leaves lastArc at 1 for the first flip.
        for (i in 0 until size) {
            // Mode 3 flips between 1 and 2 based on the previous arc, so starting from 1 it yields
            // 2, then 1. Modes outside 0 to 5 keep the previous mode.
            when (modes[i]) {
                0 -> arcMode = 3
                1 -> {
                    lastArc = 1
                    arcMode = lastArc
                }
                2 -> {
                    lastArc = 2
                    arcMode = lastArc
                }
                3 -> {
                    lastArc = if (lastArc == 1) 2 else 1
                    arcMode = lastArc
                }
                4 -> arcMode = 4
                5 -> arcMode = 5
            }
            // Half the value count, rounded up. With 4 values, that is two x, y pairs, this gives
            // 2 segments.
            val arcCount = ((points[i].size shr 1) + (points[i].size % 2))
            val intervalArcs = arrayOfNulls<ArcSegment>(arcCount)

            for (j in intervalArcs.indices) {
                // Each segment joins pair j of this point to pair j of the next, so points needs
                // as many entries as times.
                intervalArcs[j] =
                    ArcSegment(
                        arcMode,
                        times[i],
                        times[i + 1],
                        points[i][j shl 1],
                        points[i][(j shl 1) + 1],
                        points[i + 1][j shl 1],
                        points[i + 1][(j shl 1) + 1]
                    )
            }
            arcs[i] = intervalArcs.requireNoNulls()

        }
        // target ends as an array of times.size - 1 rows, one per interval.
        target = arcs
    }

    /**
     * Kind 18: rejects a null output, then links its writer back as the kind-17 constructor does.
     */
    constructor(output: Transformer) : this(18, null) {
        PbInternal.checkNotNull(output, "output")
        target = output
        output.writer = this
    }

    constructor(owner: LayoutOwner?, holder: ContextHolder) : this(4, holder)

    constructor(info: ContentInfo) : this(22, info)

    /**
     * Kind 21 holds a builder made from the clip and source. build turns it into a kind-22
     * wrapper.
     */
    constructor(data: ClipData, source: Int) : this(21, WrappingUtil.createBuilder(data, source))

    override fun toString(): String {
        val text: String
        when (kind) {
            1 -> {return "Bradford"}
            22 -> {
                text = "ContentInfoCompat{${target as ContentInfo}}"
            }
            26 -> return (target as ListenerSet).toString()
            else -> return super.toString()
        }
        return text
    }

    /**
     * Translating to the pivot, scaling, then translating back keeps the pivot fixed. Example:
     * with pivot (10, 10) and scale 2, (10, 10) stays in place and (20, 10) moves to (30, 10).
     */
    fun scale(scaleX: Float, scaleY: Float, pivot: Long) {
        val canvas = (target as CanvasHolder).canvas()
        canvas.translate(Offsets.x(pivot), Offsets.y(pivot))
        canvas.scale(scaleX, scaleY)
        canvas.translate(-Offsets.x(pivot), -Offsets.y(pivot))
    }

    fun translate(dx: Float, dy: Float) {
        (target as CanvasHolder).canvas().translate(dx, dy)
    }

    /**
     * Uses the same translate, transform, translate-back order as scale, so the rotation turns
     * about the pivot rather than the origin.
     */
    fun rotate(degrees: Float, pivot: Long) {
        val canvas = (target as CanvasHolder).canvas()
        canvas.translate(Offsets.x(pivot), Offsets.y(pivot))
        canvas.rotate(degrees)
        canvas.translate(-Offsets.x(pivot), -Offsets.y(pivot))
    }

    /**
     * Shrinks the holder's size by the insets and moves the origin to the top-left inset. Example:
     * 100 by 50 with insets 10, 5, 20, 5 gives 70 by 40 and a translation of (10, 5). Negative
     * insets grow the size.
     */
    fun inset(left: Float, top: Float, right: Float, bottom: Float) {
        val holder = target as CanvasHolder
        val canvas = holder.canvas()
        val newSize = SizeFactory.of(
            Sizes.width(holder.size()) - (right + left),
            Sizes.height(holder.size()) - (bottom + top)
        )
        // Size and translation change only when both new dimensions are non-negative. Otherwise
        // nothing is applied before Errors.illegalArgument is called.
        if (Sizes.width(newSize) >= 0.0f && Sizes.height(newSize) >= 0.0f) {
            holder.setSize(newSize)
            canvas.translate(left, top)
            return
        }
        Errors.illegalArgument("Width and height must be greater than or equal to zero")
    }

    fun writeBytes(fieldNumber: Int, value: ByteChunk) {
        (target as Transformer).writeBytes(fieldNumber, value)
    }

    /**
     * Kind 17: wraps the message in protobuf group framing. The start-group tag (wire type 3) and
     * end-group tag (wire type 4) use the same field number, and the end tag must follow the
     * fields.
     */
    fun writeGroup(fieldNumber: Int, message: Any?, schema: Schema) {
        val output = target as SourceTarget
        val value = message as MessageBase
        output.writeTag(fieldNumber, 3)
        schema.writeTo(value, output.writer)
        output.writeTag(fieldNumber, 4)
    }

    /**
     * Same group framing for kind 18, using a Transformer and a PbSchema.
     */
    fun writeGroup(fieldNumber: Int, message: Any?, schema: PbSchema) {
        val output = target as Transformer
        val value = message as PbMessageBase
        output.writeTag(fieldNumber, 3)
        schema.writeTo(value, output.writer)
        output.writeTag(fieldNumber, 4)
    }

    fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    override fun setScale(i: Int, f: Float) {
        return
    }

    override fun setFlagsValue(i: Int) {
        return
    }

    /**
     * If the loader reports state 1, returns an already completed true result. Otherwise it
     * returns a state that starts at false and registers a LoadCallback holding that state and
     * this wrapper.
     */
    fun createFuture(): FutureResult {
        val result: FutureResult
        val loader = BackgroundLoader.get()
        val loadState = loader.loadState()
        if (loadState == 1) {
            result = Completed(true)
        } else {
            val createdState = MutableFutureResult.stateOf(false, StructuralEquality.policy)
            loader.registerCallback(LoadCallback(createdState, this))
            result = createdState
        }
        return result
    }

    /**
     * The getters need kind 22 (a ContentInfo), while the delegating setters and build need kind
     * 21 (a ContentInfo.Builder).
     */
    override fun getClip(): ClipData? {
        return (target as ContentInfo).clip
    }

    override fun setFlags(flags: Int) {
        return
    }

    override fun setExtras(bundle: Bundle?) {
        WrappingUtil.setExtras(target as ContentInfo.Builder, bundle)
    }

    override fun getSource(): Int {
        return (target as ContentInfo).source
    }

    override fun setSource(source: Int) {
        WrappingUtil.setSource(target as ContentInfo.Builder, source)
    }

    override fun setLinkUri(uri: Uri?) {
        WrappingUtil.setLinkUri(target as ContentInfo.Builder, uri)
    }

    override fun getContentInfo(): ContentInfo {
        return target as ContentInfo
    }

    /**
     * Builds the ContentInfo and returns it as kind 22 inside a ContentBuilder.
     */
    override fun build(): ContentBuilder {
        return ContentBuilder(ContainerWrapper((target as ContentInfo.Builder).build()))
    }

    /**
     * The node must be attached. An unattached node is rejected before the set is touched.
     */
    fun addNode(node: Node) {
        if (!node.isAttached()) {
            CoreHelpers.throwIllegalState("DepthSortedSet.add called on an unattached node")
            throw java.lang.NullPointerException()
        }
        (target as ListenerSet).add(node)
    }

    /**
     * Same attachment check as addNode; returns the set's own removal result.
     */
    fun removeNode(node: Node): Boolean {
        if (!node.isAttached()) {
            CoreHelpers.throwIllegalState("DepthSortedSet.remove called on an unattached node")
            throw java.lang.NullPointerException()
        }
        return (target as ListenerSet).remove(node)
    }

    /**
     * Clears every pending handler callback, since a null token matches all, then finds the
     * hovered panel and schedules a runnable with the next entry. Example: with panels A and B,
     * hovering in A passes B and hovering in B passes null. A panel not in the list posts nothing
     * but still clears pending callbacks.
     */
    override fun onItemHoverEnter(panel: Panel, item: Item) {
        val menuHost = target as MenuHost
        val handler = menuHost.handler
        handler.removeCallbacksAndMessages(null)
        val panelList = menuHost.panels

        var panelIndex = -1
        for (index in 0 until panelList.size) {
            if (panel == panelList[index].panel) {
                panelIndex = index
                break
            }
        }
        if (panelIndex == -1) {
            return
        }
        panelIndex += 1
        val nextEntry: Entry? = if (panelIndex < panelList.size) panelList[panelIndex] else null

        val hoverRunnable = ItemRunnable(this, nextEntry, item, panel)
        val delay = 200L
        // Posting with panel as the token lets onItemHoverExit cancel just this runnable. The
        // delay of 200 ms is measured in uptime.
        handler.postAtTime(hoverRunnable, panel, SystemClock.uptimeMillis() + delay)
    }

    fun getChild(virtualViewId: Int): NodeInfo? {
        return null
    }

    fun findFocus(focusType: Int): NodeInfo? {
        return null
    }

    /**
     * A null windowInsets throws. Work is done only when the insets differ from the stored ones.
     * It stores them and draws the status-bar background only when the top inset is positive. It
     * marks the layout as not drawing only when that flag is off and there is no background, then
     * requests layout. The same insets are returned.
     */
    override fun onApplyWindowInsets(view: View?, windowInsets: InsetsState?): InsetsState {
        val insets = windowInsets!!.impl
        val coordinatorLayout = target as CoordinatorLayout
        if (!Objects.equals(coordinatorLayout.mLastInsets, windowInsets)) {
            coordinatorLayout.mLastInsets = windowInsets
            val drawStatusBarBackground = windowInsets.topInset() > 0
            coordinatorLayout.mDrawStatusBarBackground = drawStatusBarBackground
            coordinatorLayout.setWillNotDraw(!drawStatusBarBackground && coordinatorLayout.background == null)
            if (!insets.isConsumed()) {
                for (i in 0 until coordinatorLayout.childCount) {
                    val child = coordinatorLayout.getChildAt(i)
                    if (child.fitsSystemWindows && (child.layoutParams as CoordinatorLayout.LayoutParams).behavior != null && insets.isConsumed()) {
                        break
                    }
                }
            }
            coordinatorLayout.requestLayout()
        }

        return windowInsets
    }

    override fun getFlags(): Int {
        return (target as ContentInfo).flags
    }

    /**
     * Removes only callbacks posted with this panel as token, such as the hover runnable from
     * onItemHoverEnter.
     */
    override fun onItemHoverExit(panel: Panel, item: MenuItem) {
        (target as MenuHost).handler.removeCallbacksAndMessages(panel)
    }

    /**
     * Returns false for the owner's own panel. Any other panel must be a PanelHost with a non-null
     * item, or this throws. It is then passed to the callback, with false returned when there is
     * none.
     */
    override fun onSelected(panel: Panel): Boolean {
        val owner = target as PanelOwner
        if (panel != owner.panel) {
            (panel as PanelHost).item!!
            val callback = owner.callback
            if (callback != null) {
                return callback.onSelected(panel)
            }
        }
        return false
    }

    /**
     * A PanelHost first closes its parent's root panel, passing false, before the owner's
     * callback, if any, is told.
     */
    override fun onPanelChanged(panel: Panel, allClosed: Boolean) {
        if (panel is PanelHost) {
            panel.parent.rootPanel().close(false)
        }
        (target as PanelOwner).callback?.onPanelChanged(panel, allClosed)
    }

    fun addExtraData(virtualViewId: Int, info: NodeInfo?, extraDataKey: String?, arguments: Bundle?) {
        return
    }

    /**
     * Only code 0 counts as success; it asks the client for its remote service with its scopes.
     * Any other code goes to the failed listener's Callback, and is dropped when no listener is
     * set.
     */
    override fun onResult(connectionResult: ResultHolder) {
        var noError = false
        if (connectionResult.code == 0)
            noError = true
        val client = target as BaseGmsClient
        if (noError) {
            client.getRemoteService(null, client.scopes)
            return
        }
        val listener = client.failedListener
        if (listener != null) {
            (listener.payload as Callback).onFailed(connectionResult)
        }
    }

    // Asks for the current location first and falls back to the last known one.
    suspend fun fetchCurrentLocation(): Location? {
        val client = target as Client
        val current = suspendCancellableCoroutine<Location?> { cont ->
            val cancelHolder = ContainerWrapper(14)
            // A kind-14 wrapper always holds a ListenerQueue, so the cancelSource null checks
            // below always pass.
            val cancelSource = cancelHolder.target as ListenerQueue?
            Priorities.validate(100)

            val request = LocationRequest(
                10_000L,
                0,
                100,
                Long.MAX_VALUE,
                false,
                0,
                WorkSource(null),
                null
            )

            if (cancelSource != null) {
                val token = cancelSource.payload as TaskSource
                // The complete flag is read under the token's lock, and a token that is already
                // complete fails verification.
                val canceled = synchronized(token.lock) { token.complete }
                Checks.verify("cancellationToken may not be already canceled", !canceled)
            }

            val builder = Builder()
            builder.autoResolve = true
            builder.execute = Callbacks(14, request, cancelSource)
            builder.methodKey = 2415
            var task = client.runCall(0, builder.build())

            // Ties the task to the cancellation source
            if (cancelSource != null) {
                val tcs = TaskCompletion(cancelSource)
                val chain = TaskCompletionListener(tcs)
                val executor = TaskThreads.main
                val outTask = TaskSource()
                val handler = TaskCompletionHandler(executor, chain, outTask)
                task.listeners.add(handler)
                // Flushing after adding the listener makes it fire even if the task has already
                // finished.
                task.flushIfComplete()
                // The listeners below attach to the cancellation-linked task, not the raw call.
                task = tcs.task
            }

            // Attach continuation to resume the coroutine
            val successStep = ContinuationStep(1, cont)
            // Both listeners run on the main executor and resume cont, and the value cont resumes
            // with becomes current.
            val successListener = ContinuationListener(successStep)
            val executor = TaskThreads.main
            task.addSuccessListener(executor, successListener)
            val failureStep = ContinuationComplete(cont, 1)
            val failureHandler = TaskCompletionHandler(executor, failureStep)
            task.listeners.add(failureHandler)
            task.flushIfComplete()

            // Cancellation linking
            cont.invokeOnCancellation(ContinuationStep(3, cancelHolder))
        }
        // A null current location falls through to the last known one.
        if (current != null) {
            return current
        }

        // This second request has no cancellation source, and its result, possibly null, is
        // returned as is.
        return suspendCancellableCoroutine { cont ->
            val builder = Builder()
            builder.autoResolve = true
            builder.execute = LastLocationCall.instance
            builder.methodKey = 2414
            val lastLocationTask = client.runCall(0, builder.build())

            val successStep = ContinuationStep(0, cont)
            val successListener = ContinuationListener(successStep)
            val executor = TaskThreads.main
            lastLocationTask.addSuccessListener(executor, successListener)
            val failureStep = ContinuationComplete(cont, 0)
            val failureHandler = TaskCompletionHandler(executor, failureStep)
            lastLocationTask.listeners.add(failureHandler)
            lastLocationTask.flushIfComplete()
        }
    }

}
