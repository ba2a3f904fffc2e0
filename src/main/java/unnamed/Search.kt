package unnamed

import android.content.Context
import android.location.Address
import android.location.Geocoder
import com.zenvivan.worker.WeatherRepository
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.IOException
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** The weather repository as the search sees it. */
typealias GeocoderClient = AlertRefreshUseCase

/**
 * The cast throws ClassCastException when sixth holds anything but a Context.
 */
val GeocoderClient.context get() = sixth as Context

/** The saved-places DAO of the repository's database. */
val GeocoderClient.historyStore get() = (third as PointDao).database.savedLocationDao()

fun AlertRefreshUseCase.Companion.loadPlace(client: GeocoderClient, latitude: Double, longitude: Double, completion: CoroutineStep) =
    Coroutines.start(completion) { AlertRefreshUseCase.fetchPointData(client, latitude, longitude) }

fun AlertRefreshUseCase.Companion.buildDisplayName(label: String?, locality: String?, region: String?, address: String?) =
    AlertRefreshUseCase.pickNonBlank(label, locality, region, address)

/** Stores the summary's first daily period as the snapshot (storeForecast). */
fun GeocoderClient.storeSummary(summary: GeocodeSummary, completion: CoroutineStep) = Coroutines.start(completion) {
    // Without a daily forecast nothing is stored. A null display name is stored as the empty
    // string.
    summary.daily?.let {
        storeForecast(RefreshResult(it, summary.hourly, emptyList(), summary.displayName ?: "", summary.latitude, summary.longitude, summary.source))
    }
}

fun GeocoderClient.saveSearch(entry: SearchEntry?, completion: CoroutineStep) = Coroutines.start(completion) {
    DatabaseCalls.perform(historyStore.database, false, true, StoreAction(3, historyStore, entry))
}

/** Kind 0: the place's hourly forecast; kind 1: its daily forecast. */
class PlaceDataTask(@JvmField val client: GeocoderClient, @JvmField val place: PlaceDetails?, completion: CoroutineStep?, @JvmField val kind: Int) : ScopedTask() {
    /**
     * A null place returns null without a request. Any kind other than 0 takes the daily URL.
     */
    override suspend fun run(scope: CoroutineScope) =
        place?.let { (client.second as ForecastApi).getForecast(if (kind == 0) it.forecastHourlyUrl else it.forecastUrl) }
}

/** Kind 0: the daily air quality of the coordinates. */
class CoordinateTask(
    @JvmField val client: GeocoderClient, @JvmField val latitude: Double, @JvmField val longitude: Double, completion: CoroutineStep?, @JvmField val kind: Int,
) : ScopedTask() {
    /**
     * kind is not consulted. The point is sent as "latitude,longitude" from Double's text form,
     * e.g. "39.7456,-97.0892".
     */
    override suspend fun run(scope: CoroutineScope) = (client.second as ForecastApi).getAirQuality("$latitude,$longitude")
}

/** What a search found: both forecasts, the air quality, the display name, the coordinates and the source for the refresh. */
data class GeocodeSummary(
    val hourly: ForecastPayload?, val daily: ForecastPayload?, val aqi: List<*>?, val displayName: String?,
    val latitude: Double, val longitude: Double, val source: LocationSource,
)

object GeocoderCompat {
    /** Callback geocoding (API 33+). */
    fun lookup(geocoder: Geocoder, query: String, listener: GeocodeCallback) = geocoder.getFromLocationName(query, 1, listener)
}

/** Resumes the guard with (rounded latitude, rounded longitude, address line or query), or with the failure. */
class GeocodeCallback(private val guard: ResumeGuard, private val query: String) : Geocoder.GeocodeListener {
    override fun onGeocode(addresses: List<Address>) {
        // Only the first match is used. An empty list resumes with a failure that names the query.
        val address = addresses.firstOrNull()
        guard.resumeWith(
            if (address == null) Result.failure(IllegalStateException("No location match found for '$query'."))
            else Result.success(ValueTriple(CoordinateMath.round(address.latitude), CoordinateMath.round(address.longitude), address.getAddressLine(0) ?: query))
        )
    }

    /**
     * A null message gives an IOException whose message is null.
     */
    override fun onError(errorMessage: String?) = guard.resumeWith(Result.failure(IOException(errorMessage)))
}

/** What the main screen's search calls: search a place, save one, list them, remove a swiped one. */
class SearchController(context: Context) {
    /**
     * Each controller creates its own repository.
     */
    val client: GeocoderClient = WeatherRepository.create(context)

    /** Geocodes [query], loads its forecasts and air quality, saves it when [label] is given and stores the summary. */
    suspend fun find(query: String, label: String?) =
        coroutineScope { Coroutines.call(this, LocationSearchContinuation(client, query, label, null, null)) } as GeocodeSummary

    /** [find], then the forecast refresh of the place found. */
    suspend fun search(query: String, label: String?) = call(TaskContinuation(this, find(query, label), null, 2)) as RefreshResult?

    suspend fun save(entry: LocationEntity) {
        call(TaskContinuation(this, entry, null, 1))
    }

    /**
     * The cast is unchecked, so wrong element types only fail where they are used.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun savedPlaces() = DatabaseCalls.perform(client.historyStore.database, true, false, SimpleQuery(6)) as List<LocationEntity>

    /** Removes [entry] once [state] is swiped away; runs until cancelled. */
    suspend fun watchSwipe(state: SwipeState, entry: LocationEntity) {
        // Only a non-zero value removes the entry, because 0 is the settled state.
        val remove = SwipeCallback { if (it != 0) DatabaseCalls.perform(client.historyStore.database, false, true, StoreAction(4, client.historyStore, entry)) }
        // Suspends while the swipe state is collected.
        call(TaskContinuation(state, remove, null, 0))
    }

    /**
     * The task gets the raw continuation. It either returns its value at once or returns
     * COROUTINE_SUSPENDED and resumes the continuation later, on whatever thread it runs.
     */
    private suspend fun call(task: UnaryFunction) = suspendCoroutineUninterceptedOrReturn<Any?> { task.invoke(it) }
}

/** Swipe-to-dismiss state of a saved place: 0 settled, 1 dismissed to the end, 2 to the start. */
class SwipeState {
    /**
     * Starts settled. A StateFlow ignores an assignment equal to its current value, so dismissing
     * twice in the same direction emits only once.
     */
    @JvmField
    val current = MutableStateFlow(0)

    fun dismiss(direction: Int) {
        current.value = direction
    }
}

fun interface SwipeCallback {
    suspend fun onSwipe(value: Any?)
}

/** Kind 0: the swipe state's value, now and after each change. */
class StateReader(state: SwipeState?, @JvmField val kind: Int) : Flow<Any?> by state!!.current

/** Kind 2: hands each swipe state on to the callback. */
class SwipeStateCollector(private val callback: SwipeCallback?, state: SwipeState?, completion: Any?, @JvmField val kind: Int) : FlowCollector<Any?> {
    /**
     * A null callback drops every value.
     */
    override suspend fun emit(value: Any?) {
        callback?.onSwipe(value)
    }
}
