/*
 * Holds and drives the main weather screen: WeatherViewModel runs loads on a main-thread scope and
 * publishes their results through StateHolder values, LoadTask fetches the device location's
 * forecast, and MainContent composes the screen from those values. Each composition pass reads
 * state and places, which subscribes the composer, so any later write to either triggers a new
 * pass. A load stores either a RefreshResult or an error message in state, and the saved places
 * are rows paired with swipe states whose watchers restart on every reload.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.FoundationModifiers
import com.zenvivan.MainActivity
import com.zenvivan.worker.WeatherRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.random.Random

/** The main screen's view model: runs its loads in [scope] and holds what the screen shows. */
class WeatherViewModel(@JvmField val context: Context) : AutoCloseable {
    /**
     * SupervisorJob keeps one failed load from cancelling the other children, and Dispatchers.Main
     * means state writes happen on the main thread.
     */
    @JvmField val scope = kotlinx.coroutines.CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The loaded RefreshResult, or the message of the error that stopped a load; null before any. */
    @JvmField val state = StateHolder(null)

    /** The saved places, each with the swipe state of its row. */
    @JvmField val places = StateHolder(emptyList<Pair<LocationEntity, SwipeState>>())
    private var watchers: Job? = null

    fun runTask(task: LoadTask): Job = scope.launch { Coroutines.call(this, task) }

    /**
     * CancellationException is rethrown so that cancelling the scope still stops the coroutine
     * instead of storing a message; any other exception replaces the state with its message, which
     * may be null.
     */
    suspend fun show(load: suspend () -> Any?) {
        state.value = try {
            load()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.message
        }
    }

    fun search(controller: SearchController, query: String) = scope.launch {
        show { controller.search(query, query) }
        loadPlaces(controller)
    }

    fun open(place: LocationEntity) = scope.launch { show { WeatherRepository.create(context).loadHomeLocationData(place) } }

    /** Reads the saved places; each row's swipe is watched by SearchController.watchSwipe, which removes a dismissed one. */
    suspend fun loadPlaces(controller: SearchController) {
        val rows = controller.savedPlaces().map { it to SwipeState() }
        // The earlier watchers are cancelled first so that rows from a previous list are not
        // watched alongside the new ones.
        watchers?.cancel()
        watchers = scope.launch { rows.forEach { (entry, swipe) -> launch { controller.watchSwipe(swipe, entry) } } }
        places.value = rows
    }

    fun remove(row: Pair<LocationEntity, SwipeState>, direction: Int) {
        row.second.dismiss(direction)
        // List minus removes the first element equal to the row, and Pair equality compares both
        // of its components.
        places.value = (places.value as List<*>) - row
    }

    override fun close() = scope.cancel()
}

/** Loads the forecast for the device location into the view model; an error becomes its message. */
class LoadTask(@JvmField val viewModel: WeatherViewModel, completion: Continuation<Any?>?) : ScopedTask() {
    override suspend fun run(scope: CoroutineScope) = viewModel.show { WeatherRepository.create(viewModel.context).fetchDeviceLocation() }
}

/**
 * The main screen (mode 0): the loaded place's forecast and alerts, or the error; rain or snow behind it
 * when the forecast says so; the search field; the saved places (tap loads one, a swipe removes it).
 */
class MainContent(private val activity: MainActivity, @JvmField val mode: Int) : TwoArgFunction {
    private val viewModel get() = activity.viewModelLazy.getValue() as WeatherViewModel
    private val controller get() = activity.searchControllerLazy.getValue() as SearchController
    /**
     * A fixed seed gives the same particle layout on every run; rain and snow are built lazily,
     * only when first drawn.
     */
    private val random = Random(7)
    private val rain by lazy { ParticleRenderer(List(60) { RingSpec(random.nextFloat(), 0.4f + random.nextFloat() * 0.4f, random.nextFloat(), 24f) }, ElapsedTimer(), 0) }
    private val snow by lazy { ParticleRenderer(List(40) { WaveSpec(random.nextFloat(), 0.1f + random.nextFloat() * 0.1f, random.nextFloat(), 3f + random.nextFloat() * 3f) }, ElapsedTimer(), 1) }
    private var started = false

    override fun invoke(first: Any?, second: Any?): Any? {
        val composer = first as UiComposer
        // Guards the saved-places load so it starts once per instance rather than on every
        // recomposition.
        if (!started) {
            started = true
            viewModel.scope.launch { viewModel.loadPlaces(controller) }
        }
        val sky = period(viewModel.state.value)?.shortForecast.orEmpty()
        val fill = WidthModifier(FillSize).then(HeightModifier(ExpandSize))
        // Matched without regard to case, with rain checked first, so a forecast naming both shows
        // rain.
        if (sky.contains("rain", true)) Layouts.canvas(fill, rain, composer) else if (sky.contains("snow", true)) Layouts.canvas(fill, snow, composer)
        Columns.column(CoroutineHelper.pad(EmptyModifier, 16), 0, 0, Lambdas.composable(-1046314740, content, composer), composer, 0, 6)
        return VoidResult.INSTANCE
    }

    private val content = object : ThreeArgFunction {
        override fun invoke(first: Any?, second: Any?, third: Any?): Any? {
            val composer = second as UiComposer
            val state = viewModel.state.value
            val period = period(state)
            if (state is RefreshResult) {
                text(state.locationLabel, 24, composer)
                if (period != null) {
                    text("${period.temperature}°${period.temperatureUnit}", 48, composer, bold = true)
                    text(period.shortForecast.orEmpty(), 18, composer)
                }
                state.alerts.forEach { text(it.headline ?: it.event ?: "", 14, composer, 0xFFFFC107L) }
            } else if (state is String) {
                text(state, 16, composer)
            }
            TextElement.field("Search a US place", { viewModel.search(controller, it) }, composer)
            @Suppress("UNCHECKED_CAST")
            (viewModel.places.value as List<Pair<LocationEntity, SwipeState>>).forEach { row ->
                val tap = FoundationModifiers.composedClickable(EmptyModifier, true, null, NoArgFunction { viewModel.open(row.first) }, 0)
                text(row.first.label, 18, composer, modifier = Scrollables.swipeable(tap) { viewModel.remove(row, it) })
            }
            return VoidResult.INSTANCE
        }
    }

    /**
     * Null unless the state is a RefreshResult with a daily forecast holding at least one period.
     */
    private fun period(state: Any?) = (state as? RefreshResult)?.daily?.properties?.periods?.firstOrNull()

    /**
     * Style mask 120 sets none of bits 1, 2 and 4, so colour, size and weight are kept; 124 adds
     * bit 4, which defaults the weight. Draw mask 10 sets bits 2 and 8, so without a modifier the
     * text has no line limit, while with a modifier it is held to 1 line.
     */
    private fun text(text: String, sp: Int, composer: UiComposer, color: Long = Palette.primaryText, bold: Boolean = false, modifier: UiModifier? = null) =
        TextElement.draw(text, modifier, TextStyleSpec(ColorValue(color), DurationValue(KtSupport.sp(sp)), if (bold) WeightValue() else null, if (bold) 120 else 124),
            1, composer, 0, if (modifier == null) 10 else 0)
}
