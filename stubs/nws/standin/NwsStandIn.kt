// Stand-in for api.weather.gov (the National Weather Service API) and its air-quality endpoint: a local server answering from nws-data.json.
package nws.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.net.InetSocketAddress
import kotlin.math.floor

/**
 * On 127.0.0.1: /points/{lat},{lon} (office and grid cell computed from the coordinates), /gridpoints/{office}/{x},{y}/forecast[/hourly],
 * /alerts/active?point=lat,lon and /airquality?point=lat,lon; 404 outside the data's boxes.
 */
object NwsStandIn {
    private val data = Json.parseToJsonElement(NwsStandIn::class.java.getResource("nws-data.json")!!.readText()).jsonObject
    private val offices = data["offices"]!!.jsonObject
    private val boxes = data["boxes"]!!.jsonArray.map { it.jsonObject }
    private var server: HttpServer? = null

    /** Starts the server on a free port (if not running) and returns its base URL. */
    @JvmStatic
    @Synchronized
    fun start(): String {
        // Serves plain HTTP on the loopback address at a port the system picks, whereas
        // api.weather.gov is reached over HTTPS at a fixed host.
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { createContext("/", ::handle); start() }
        server = running
        return "http://127.0.0.1:${running.address.port}"
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val point = exchange.requestURI.query?.substringAfter("point=")?.let(::coordinates)
        val body: JsonElement? = when {
            path.startsWith("/points/") -> coordinates(path.removePrefix("/points/"))?.let { point("http://" + exchange.requestHeaders.getFirst("Host"), it) }
            path.startsWith("/gridpoints/") -> periods(path)
            path == "/alerts/active" && point != null -> alerts(point)
            path == "/airquality" && point != null -> boxAt(point)?.get("airQuality")
            else -> null
        }
        val bytes = (body ?: buildJsonObject { put("status", 404); put("detail", "No data for $path") }).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/geo+json")
        // Misses get status 404 with a status/detail body, but under the same application/geo+json
        // type as hits; the real API labels its error bodies application/problem+json.
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun coordinates(text: String) = text.split(',').mapNotNull(String::toDoubleOrNull).takeIf { it.size == 2 }

    private fun JsonElement?.numbers() = this!!.jsonArray.map { it.jsonPrimitive.double }

    private fun inside(area: JsonElement?, latLon: List<Double>) = area.numbers().let { (s, w, n, e) -> latLon[0] in s..n && latLon[1] in w..e }

    private fun boxAt(latLon: List<Double>, office: String? = null) =
        boxes.firstOrNull { inside(it["box"], latLon) && (office == null || it["office"]!!.jsonPrimitive.content == office) }

    private fun point(base: String, latLon: List<Double>): JsonObject? {
        val box = boxAt(latLon) ?: return null
        val id = box["office"]!!.jsonPrimitive.content
        val office = offices[id]!!.jsonObject
        val (lat0, lon0) = office["origin"].numbers()
        val step = office["step"]!!.jsonPrimitive.double
        val x = floor((latLon[1] - lon0) / step).toInt()
        val y = floor((latLon[0] - lat0) / step).toInt()
        val grid = "$base/gridpoints/$id/$x,$y"
        return buildJsonObject {
            putJsonObject("properties") {
                put("gridId", id); put("gridX", x); put("gridY", y)
                put("forecast", "$grid/forecast"); put("forecastHourly", "$grid/forecast/hourly"); put("forecastGridData", grid)
                put("timeZone", office["timeZone"]!!)
                putJsonObject("relativeLocation") { putJsonObject("properties") { put("city", box["city"]!!); put("state", box["state"]!!) } }
            }
        }
    }

    /** The periods of the cell's box: the cell's centre is computed back from the office grid. */
    private fun periods(path: String): JsonObject? {
        val (id, x, y, hourly) = Regex("/gridpoints/(\\w+)/(\\d+),(\\d+)/forecast(/hourly)?").matchEntire(path)?.destructured ?: return null
        val office = offices[id]?.jsonObject ?: return null
        val (lat0, lon0) = office["origin"].numbers()
        val step = office["step"]!!.jsonPrimitive.double
        val box = boxAt(listOf(lat0 + (y.toInt() + 0.5) * step, lon0 + (x.toInt() + 0.5) * step), id) ?: return null
        return buildJsonObject { putJsonObject("properties") { put("periods", box[if (hourly.isEmpty()) "forecast" else "hourly"]!!) } }
    }

    private fun alerts(latLon: List<Double>) = buildJsonObject {
        put("type", "FeatureCollection")
        putJsonArray("features") {
            for (alert in data["alerts"]!!.jsonArray.map { it.jsonObject }.filter { inside(it["area"], latLon) }) {
                // Each feature holds only properties, which is the alert minus its area; features
                // from the real alerts endpoint also carry id, type and geometry.
                addJsonObject { put("properties", JsonObject(alert - "area")) }
            }
        }
    }
}
