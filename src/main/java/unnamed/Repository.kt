package unnamed

import android.content.Context
import android.location.Location
import kotlinx.coroutines.async

/** Where a forecast's coordinates came from. */
sealed interface LocationSource

data object DeviceLocationSource : LocationSource

data object SearchLocationSource : LocationSource

data object SavedLocationSource : LocationSource

data class NamedLocationSource(val name: String) : LocationSource

/** One forecast load: daily forecast, hourly forecast, active alerts, label, coordinates and source. */
data class RefreshResult(
    val daily: ForecastPayload, val hourly: ForecastPayload?, val alerts: List<NwsAlertProperties>, val locationLabel: String,
    val latitude: Double, val longitude: Double, val source: LocationSource,
)

object Coordinates {
    /** Rounds to 4 decimals (the most NWS accepts), so nearby coordinates share one point_cache key. */
    fun round(value: Double) = Math.round(value * 10_000) / 10_000.0
}

typealias CoordinateMath = Coordinates

/** A (scope, continuation) lambda, as Coroutines.scoped and ScopeBuilders.async call it, running [run]. */
abstract class ScopedTask : BinaryFunction {
    abstract suspend fun run(scope: CoroutineScope): Any?

    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?): Any? = Coroutines.start(second as CoroutineStep) { run(first as CoroutineScope) }
}

/** Loads the point, then the daily and hourly forecasts and the alerts in parallel; stores and returns the result. */
class ForecastTask(
    @JvmField val useCase: AlertRefreshUseCase, @JvmField val latitude: Double, @JvmField val longitude: Double,
    @JvmField val source: LocationSource, completion: CoroutineStep?,
) : ScopedTask() {
    override suspend fun run(scope: CoroutineScope): RefreshResult {
        // This comes first because the forecast URLs and point key come from the point.
        val point = AlertRefreshUseCase.fetchPointData(useCase, latitude, longitude)
        val api = useCase.second as ForecastApi
        // The three requests run at the same time; the order of the awaits below does not delay
        // any of them.
        val daily = scope.async { api.getForecast(point.forecastUrl) }
        val hourly = scope.async { api.getForecast(point.forecastHourlyUrl) }
        val alerts = scope.async { api.getActiveAlerts(point.key) }
        // !! throws NullPointerException if pickNonBlank gives null.
        val label = AlertRefreshUseCase.pickNonBlank(null, point.city, point.state, point.key)!!
        // Stored only after all three requests succeed; the stored result is also the one
        // returned.
        return RefreshResult(daily.await(), hourly.await(), alerts.await(), label, latitude, longitude, source).also { useCase.storeForecast(it) }
    }
}

typealias RefreshTask = ForecastTask

interface LocationProvider {
    /** The device's location, or null when none is available. */
    suspend fun currentLocation(): Location?
}

/** The device location through the location client (ContainerWrapper kind 9). */
class LocalDataSource(private val context: Context) : LocationProvider {
    /**
     * A new ContainerWrapper is made for each call.
     */
    override suspend fun currentLocation() = ContainerWrapper(context).fetchCurrentLocation()
}
