package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.net.HttpURLConnection
import java.net.URL

interface PointsApiService {
    /** GET {base}/points/{lat},{lon}; HttpStatusException on a non-2xx answer (404 outside the US). */
    suspend fun getPoints(latitude: String, longitude: String): PointsResponse
}

interface ForecastApi {
    /** A forecast by its absolute URL (a point's forecast or forecastHourly). */
    suspend fun getForecast(url: String): ForecastPayload

    /** GET {base}/alerts/active?point=lat,lon. */
    suspend fun getActiveAlerts(point: String): List<NwsAlertProperties>

    /** GET {base}/airquality?point=lat,lon: daily air quality, served on the NWS base URL (the stand-in answers it). */
    suspend fun getAirQuality(point: String): List<AirQualityDay>
}

class HttpStatusException(val code: Int) : Exception("HTTP $code")

object LazyHolder {
    /** Read at each call, so it may be changed at any time (the start and the tests point it at the stand-in). */
    @JvmField
    var baseUrl = "https://api.weather.gov"

    @JvmField
    val service = NwsService()
}

/** The NWS client: GET requests (kind-3 AlertRefreshUseCase values) sent over HttpURLConnection, JSON answers. */
class NwsService : PointsApiService, ForecastApi {
    /**
     * Unknown keys are skipped, so extra fields in answers do not fail decoding. Missing required
     * fields still throw.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun getPoints(latitude: String, longitude: String): PointsResponse = get("${LazyHolder.baseUrl}/points/$latitude,$longitude")

    override suspend fun getForecast(url: String): ForecastPayload = get(url)

    override suspend fun getActiveAlerts(point: String) =
        get<AlertCollection>("${LazyHolder.baseUrl}/alerts/active?point=$point").features.mapNotNull { it.properties }

    override suspend fun getAirQuality(point: String): List<AirQualityDay> = get("${LazyHolder.baseUrl}/airquality?point=$point")

    private suspend inline fun <reified T> get(url: String): T {
        val request = RequestDraft(0).apply {
            this.url = WebAddress(url)
            // The NWS API asks every request to carry a User-Agent that names the application.
            headers.add("User-Agent", "ZenviVan/1.0 (Android weather app)")
        }.build()
        // Only the network call runs on the IO dispatcher. Decoding, typed by the reified T, runs
        // on the caller's dispatcher.
        return json.decodeFromString(withContext(Dispatchers.IO) { send(request) })
    }

    private fun send(request: AlertRefreshUseCase): String {
        val connection = URL((request.first as WebAddress).toString()).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.second as String
            for ((name, value) in request.third as HeaderSet) connection.setRequestProperty(name, value)
            (request.fourth as PayloadBody?)?.let { body -> connection.doOutput = true; connection.outputStream.use { it.write(body.bytes) } }
            // Reading responseCode sends the request. A non-2xx answer throws before its body is
            // read.
            if (connection.responseCode !in 200..299) throw HttpStatusException(connection.responseCode)
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Disconnects on every path, including a thrown status.
            connection.disconnect()
        }
    }
}

class WebAddress(private val url: String) {
    override fun toString() = url
}

/** Ordered header name/value pairs. */
class HeaderSet(private val pairs: List<ValuePair>) : Iterable<ValuePair> {
    val size get() = pairs.size

    override fun iterator() = pairs.iterator()

    /**
     * The builder gets its own copy, so adding to it leaves this set unchanged.
     */
    fun toBuilder() = Builder(pairs.toMutableList())

    class Builder(private val pairs: MutableList<ValuePair> = mutableListOf()) {
        // Duplicate names are kept in order and never replaced.
        fun add(name: String, value: String) = apply { pairs += name to value }

        // Copies the list, so later adds do not change sets already built.
        fun build() = HeaderSet(pairs.toList())
    }
}

class PayloadBody(@JvmField val bytes: ByteArray)

/** A request being built; build gives the kind-3 AlertRefreshUseCase. */
class RequestDraft(@JvmField val kind: Int) {
    var tags: MutableMap<Any?, Any?> = LinkedHashMap()
    var url: WebAddress? = null
    var method = "GET"
    var body: PayloadBody? = null
    var headers = HeaderSet.Builder()

    /**
     * Throws NullPointerException when url was never set.
     */
    fun build() = AlertRefreshUseCase(url!!, method, headers.build(), body, tags)
}

@Serializable
class PointsResponse(val properties: PointProperties)

@Serializable
class PointProperties(
    val gridId: String, val gridX: Int, val gridY: Int,
    @SerialName("forecast") val forecastUrl: String,
    @SerialName("forecastHourly") val forecastHourlyUrl: String,
    @SerialName("forecastGridData") val forecastGridDataUrl: String,
    val relativeLocation: RelativeLocation? = null, val timeZone: String? = null,
)

@Serializable
class RelativeLocation(val properties: RelativeLocationProps? = null)

@Serializable
class RelativeLocationProps(val city: String? = null, val state: String? = null)

/** One NWS forecast answer (daily or hourly). */
@Serializable
class ForecastPayload(val properties: ForecastProps)

@Serializable
class ForecastProps(val periods: List<Period>)

@Serializable
class Period(
    val name: String? = null, val temperature: Int, val temperatureUnit: String, val shortForecast: String? = null,
    val detailedForecast: String? = null, val windSpeed: String? = null, val isDaytime: Boolean,
    @SerialName("probabilityOfPrecipitation") val precipitationChance: Quantity? = null,
)

@Serializable
class Quantity(val value: Double? = null)

@Serializable
class AlertCollection(val features: List<AlertFeature>)

/** Nullable: the Java serializer is raw, so the plugin takes it as one for a nullable type. */
@Serializable
class AlertFeature(@Serializable(with = NwsAlertPropertiesSerializer::class) val properties: NwsAlertProperties?)

@Serializable
class AirQualityDay(val day: String, val aqi: Int, val category: String)

/** The properties of one NWS alert; [seenBits] tells which fields the input had (bit 0, id, is required). */
@OptIn(ExperimentalSerializationApi::class)
class NwsAlertProperties(
    seenBits: Int, id: String?, @JvmField val areaDesc: String?, @JvmField val headline: String?, @JvmField val description: String?,
    @JvmField val instruction: String?, @JvmField val severity: String?, @JvmField val certainty: String?, @JvmField val urgency: String?,
    @JvmField val event: String?,
) {
    @JvmField
    val id: String = if (seenBits and 1 == 0 || id == null) throw MissingFieldException("id", "com.zenvivan.data.model.NwsAlertProperties") else id
}
