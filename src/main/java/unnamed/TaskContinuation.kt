/*
 * Runs one of three small suspend bodies chosen by kind. Kind 0 collects swipe state changes into
 * a callback, kind 1 saves a search entry through the controller's client, and kind 2 refreshes
 * data for a geocoded summary. Each body suspends at most once, so state is 0 before starting and
 * 1 after resuming.
 */
package unnamed

class TaskContinuation(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    completion: CoroutineStep?,
    @JvmField val kind: Int,
) : SuspendLambdaBase(1, completion), UnaryFunction {

    @JvmField
    var state: Int = 0

    /**
     * Builds a fresh instance with the same kind and arguments and starts it, leaving this one at
     * state 0.
     */
    override fun invoke(completion: Any?): Any? {
        val unit = VoidResult.INSTANCE
        val continuation = completion as CoroutineStep?
        return when (kind) {
            0 -> TaskContinuation(first as SwipeState?, second as SwipeCallback?, continuation, 0).invokeSuspend(unit)

            1 -> TaskContinuation(first as SearchController?, second as SearchEntry?, continuation, 1).invokeSuspend(unit)

            else -> TaskContinuation(first as SearchController?, second as GeocodeSummary?, continuation, 2).invokeSuspend(unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        var outcome = result
        val suspended = SuspendState.COROUTINE_SUSPENDED
        return when (kind) {
            0 -> {
                val state = this.state
                if (state != 0) {
                    if (state != 1) {
                        Failures.stateError("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val swipeState = first as SwipeState?
                    val reader = StateReader(swipeState, 0)
                    val collector = SwipeStateCollector(second as SwipeCallback?, swipeState, null, 2)
                    this.state = 1
                    // Collection may suspend; on resume, state 1 only checks the result, and both
                    // paths end with Unit.
                    if (androidx.compose.material3.internal.FlowHelper.collect(reader, collector, this) === suspended) {
                        return suspended
                    }
                }
                VoidResult.INSTANCE
            }

            1 -> {
                val state = this.state
                if (state != 0) {
                    if (state == 1) {
                        ResultChecks.throwOnFailure(outcome)
                    } else {
                        Failures.stateError("call to 'resume' before 'invoke' with coroutine")
                        // Any other state reports an error and yields null.
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val client = (first as SearchController).client
                    val entry = second as SearchEntry?
                    this.state = 1
                    // Whatever saveSearch returns, including the suspension sentinel, is passed on
                    // unchanged, so a suspension there suspends this coroutine too and the resumed
                    // value becomes its result.
                    outcome = client.saveSearch(entry, this)
                }
                outcome
            }

            else -> {
                val state = this.state
                if (state != 0) {
                    if (state == 1) {
                        ResultChecks.throwOnFailure(outcome)
                    } else {
                        Failures.stateError("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    // Coordinates and the source come from the summary, so the refresh uses the
                    // location that was just geocoded.
                    val client = (first as SearchController).client
                    val summary = second as GeocodeSummary
                    this.state = 1
                    // Same pass-through as kind 1: the scoped refresh's result or sentinel is
                    // returned unchanged.
                    outcome = ScopeRunner.runScoped(RefreshTask(client, summary.latitude, summary.longitude, summary.source, null), this)
                }
                outcome
            }
        }
    }
}
