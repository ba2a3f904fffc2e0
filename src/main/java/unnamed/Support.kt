package unnamed

import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.Continuation

/** A context in the shape of kotlin's CoroutineContext. */
interface ContextChain {
    fun plus(context: ContextChain): ContextChain
    fun minusKey(key: ContextKey): ContextChain
    fun fold(initial: Any?, operation: PairCallback): Any?
    operator fun get(key: ContextKey): ContextElement?
}

interface ContextKey

interface ContextElement : ContextChain {
    val key: ContextKey
}

/** A context element carrying a density. */
interface DensityProvider : ContextElement {
    val density: Float
    /**
     * All density providers share one key, so a chain holds at most one of them.
     */
    override val key: ContextKey get() = Key

    companion object Key : ContextKey
}

object EmptyChain : ContextChain {
    /**
     * Adding to the empty chain returns the added chain itself.
     */
    override fun plus(context: ContextChain) = context
    override fun minusKey(key: ContextKey) = this
    override fun fold(initial: Any?, operation: PairCallback) = initial
    override fun get(key: ContextKey): ContextElement? = null
}

/** [left] followed by [element]. */
class CombinedChain(val left: ContextChain, val element: ContextElement) : ContextChain {
    override fun plus(context: ContextChain) = ContextElementDefaults.join(this, context)
    /**
     * Left is folded first, so elements are visited oldest first.
     */
    override fun fold(initial: Any?, operation: PairCallback) = operation.invoke(left.fold(initial, operation), element)
    /**
     * element is checked before left, so the newest element with the key wins.
     */
    override fun get(key: ContextKey) = element[key] ?: left[key]
    override fun minusKey(key: ContextKey): ContextChain {
        // Only the newest element is checked here. Once it matches, left is returned unsearched,
        // so at most one element per key is removed; join keeps keys unique.
        if (element[key] != null) return left
        val rest = left.minusKey(key)
        // The identity checks reuse this chain when nothing was removed and drop an empty
        // remainder. For example, (A, B) minus A's key gives B itself.
        return if (rest === left) this else if (rest === EmptyChain) element else CombinedChain(rest, element)
    }
}

/** The default rules of a single element. */
object ContextElementDefaults {
    @JvmStatic
    fun get(element: ContextElement, key: ContextKey): ContextElement? = if (element.key == key) element else null

    @JvmStatic
    fun minusKey(element: ContextElement, key: ContextKey): ContextChain = if (element.key == key) EmptyChain else element

    @JvmStatic
    fun plus(element: ContextElement, context: ContextChain) = join(element, context)

    /** [first] with each element of [second] added, replacing one of the same key. */
    fun join(first: ContextChain, second: ContextChain): ContextChain = second.fold(first, object : PairCallback {
        override fun invoke(accumulated: Any?, item: Any?): Any {
            val element = item as ContextElement
            // Removing the key first moves a replaced element to the end. For example, (A, B)
            // joined with A' gives (B, A').
            val rest = (accumulated as ContextChain).minusKey(element.key)
            return if (rest === EmptyChain) element else CombinedChain(rest, element)
        }
    }) as ContextChain
}

abstract class BaseModifierNode

interface SemanticsSink

fun interface SemanticsContributor {
    fun applySemantics(receiver: SemanticsSink)
}

open class PrimarySource(flow: Flow<Any?>) : Flow<Any?> by flow
open class SecondarySource(flow: Flow<Any?>) : Flow<Any?> by flow

/** A suspend block (scope, continuation) that collects [source] into [holder]. */
open class CollectTask(val holder: StateHolder, val source: Flow<Any?>, val continuation: Continuation<Any?>?, val kind: Int) : ScopedTask() {
    /**
     * Every emitted value is written to holder. The call returns only when source completes, so an
     * endless flow runs until it is cancelled.
     */
    override suspend fun run(scope: CoroutineScope) = source.collect { holder.value = it }
}

/** Kind 16: collects the secondary source into the holder. */
class IndexedTask(holder: StateHolder, source: Flow<Any?>, continuation: Continuation<Any?>?, kind: Int) :
    CollectTask(holder, source, continuation, kind)

/** Types of the locals that SuspendingCallState keeps for its owner. */
interface SlotState
interface ChannelHandle
interface JobHandle
