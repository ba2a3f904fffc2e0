/*
 * Exercises WeatherRepository, AlertRefreshUseCase and the database directly. Before each test
 * LazyHolder.baseUrl is set to the address NwsStandIn.start returns, and NwsStandIn is stopped
 * afterwards. pumped is the shared entry point: it runs a suspend block on the IO dispatcher and
 * idles the main looper until the block completes. That lets work posted to the main thread
 * finish, and failures surface at the caller.
 */
package com.zenvivan

import android.Manifest
import android.database.sqlite.SQLiteDatabase
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import com.zenvivan.data.local.AppDatabase
import com.zenvivan.data.local.AppDatabase_Impl
import com.zenvivan.worker.WeatherRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import nws.standin.NwsStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AlertCollection
import unnamed.AlertRefreshUseCase
import unnamed.DatabaseCalls
import unnamed.DeviceLocationSource
import unnamed.ForecastCacheEntry
import unnamed.LazyHolder
import unnamed.LocationEntity
import unnamed.NwsAlertPropertiesSerializer
import unnamed.SimpleQuery

/** Runs [block] off the main thread while the main looper keeps running (location tasks and widgets post to it). */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> pumped(block: suspend () -> T): T {
    // Runs on IO instead of blocking the test thread, which must stay free to pump the main
    // looper.
    val result = CoroutineScope(Dispatchers.IO).async { block() }
    idleUntil { result.isCompleted }
    // getCompleted rethrows a failure of block, which is how assertThrows around pumped sees the
    // exception.
    return result.getCompleted()
}

@RunWith(RobolectricTestRunner::class)
class DataTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repository by lazy { WeatherRepository.create(app) }

    @Before
    fun startStandIn() {
        LazyHolder.baseUrl = NwsStandIn.start()
    }

    @After
    fun stopStandIn() = NwsStandIn.stop()

    @Test
    fun pointIsFetchedOnceThenServedFromCache() {
        // The key shortens coordinates to four decimals, so 39.73921, -104.99034 becomes
        // 39.7392,-104.9903.
        val point = pumped { AlertRefreshUseCase.fetchPointData(repository, 39.73921, -104.99034) }
        assertEquals(listOf("39.7392,-104.9903", "BOU", "Denver", "CO", "America/Denver"), listOf(point.key, point.gridId, point.city, point.state, point.timeZone))
        // NwsStandIn is stopped, yet the same key must still give an equal point, so the second
        // lookup has to come from the cache.
        NwsStandIn.stop()
        assertEquals(point, pumped { AlertRefreshUseCase.fetchPointData(repository, 39.7392, -104.9903) })
    }

    @Test
    fun forecastIsStoredAsSnapshot() {
        val result = pumped { repository.loadHomeLocationData(LocationEntity(0, "Home", "Seattle, WA", 47.6062, -122.3321, "Seattle", "WA")) }
        val row = pumped { DatabaseCalls.perform(AppDatabase.getDatabase(app).forecastDao().database, true, false, SimpleQuery(7)) } as ForecastCacheEntry
        // The snapshot keeps the location's name and latitude with one period's values, while the
        // returned hourly series starts with a different forecast.
        assertEquals(listOf("Home", 47.6062, 33, "Snow Showers", true), listOf(row.locationName, row.latitude, row.temperature, row.shortForecast, row.isDaytime))
        assertEquals("Light Snow", result.hourly!!.properties.periods[0].shortForecast)
        assertTrue(result.alerts.isEmpty())
    }

    @Test
    fun pointOutsideTheUsGivesTheUsOnlyMessage() {
        // For 51.5, -0.12 the thrown message must equal the user-facing text exactly.
        val error = assertThrows(Exception::class.java) { pumped { AlertRefreshUseCase.fetchPointData(repository, 51.5, -0.12) } }
        assertEquals("Unable to retrieve location. The National Weather Service only provides data for the United States.", error.message)
    }

    @Test
    fun deviceLocationReachesFetchDeviceLocation() {
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.7392
            longitude = -104.9903
            // Stamps the fix with the current elapsed realtime, so its age is zero when the call
            // reads it.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // Without the permission the call fails instead of waiting.
        assertThrows(SecurityException::class.java) { pumped { repository.fetchDeviceLocation() } }
        // Granting only fine location is enough. The result then carries the Denver label, the
        // device source and the single Flood Watch alert.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val result = pumped { repository.fetchDeviceLocation() }!!
        assertEquals(listOf("Denver, CO", DeviceLocationSource, "Flood Watch"), listOf(result.locationLabel, result.source, result.alerts.single().event))
    }

    @Test
    fun alertJsonGoesThroughTheSerializer() {
        val json = Json { ignoreUnknownKeys = true }
        val alerts = json.decodeFromString<AlertCollection>("""{"features":[{"properties":{"id":"a1","event":"Flood Watch","sent":"2025-05-01"}}]}""")
        // Re-encoding through NwsAlertPropertiesSerializer writes only id and event, so the
        // decoded sent value is not carried into the output.
        assertEquals("""{"id":"a1","event":"Flood Watch"}""", json.encodeToString(NwsAlertPropertiesSerializer.INSTANCE, alerts.features[0].properties))
        // Properties without id fail to decode, so id is required even with ignoreUnknownKeys.
        assertThrows(MissingFieldException::class.java) { json.decodeFromString<AlertCollection>("""{"features":[{"properties":{"event":"Flood Watch"}}]}""") }
    }

    @Test
    fun tableOfTheWrongShapeFailsValidation() {
        // Creates a version-4 file whose saved_locations table has only id and label, then opens
        // that file with the app's database class.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("old.db").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE saved_locations (id INTEGER PRIMARY KEY, label TEXT)")
            it.version = 4
        }
        val error = assertThrows(IllegalStateException::class.java) { AppDatabase_Impl(app, "old.db").connection() }
        // Validation fails, and the message names the table together with its entity class.
        assertTrue(error.message!!, error.message!!.contains("saved_locations(com.zenvivan.data.local.SavedLocationEntity)"))
    }
}
