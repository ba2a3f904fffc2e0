/*
 * Tests SearchController with PlaceGeocoder installed as a shadow, so geocoding returns whatever
 * PlaceGeocoder.places holds. geocodeTo sets a single US address, and each test points
 * LazyHolder.baseUrl at NwsStandIn so that find and search get their forecasts from it. Every
 * controller call goes through pumped, which runs it on IO while idling the main looper. The tests
 * check the summary contents, that only labelled searches are saved, the error for an unmatched
 * query, and removal of a saved place by swipe.
 */
package com.zenvivan

import android.location.Address
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import nws.standin.NwsStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.AirQualityDay
import unnamed.LazyHolder
import unnamed.LocationEntity
import unnamed.NamedLocationSource
import unnamed.SearchController
import unnamed.SwipeState
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlaceGeocoder::class])
class SearchTest {
    private val controller by lazy { SearchController(RuntimeEnvironment.getApplication()) }

    private fun geocodeTo(latitude: Double, longitude: Double, line: String) {
        PlaceGeocoder.places = listOf(Address(Locale.US).apply { this.latitude = latitude; this.longitude = longitude; setAddressLine(0, line) })
    }

    @Before
    fun startStandIn() {
        LazyHolder.baseUrl = NwsStandIn.start()
    }

    @After
    fun stopStandIn() = NwsStandIn.stop()

    @Test
    fun summaryCarriesNameForecastsAndAirQuality() {
        geocodeTo(39.73921, -104.99034, "Denver, CO, USA")
        // Coordinates are shortened to four decimals, and the display name drops the country from
        // the address line.
        val summary = pumped { controller.find("Denver", null) }
        assertEquals(listOf("Denver, CO", 39.7392, -104.9903), listOf(summary.displayName, summary.latitude, summary.longitude))
        assertEquals("Light Rain", summary.hourly!!.properties.periods[0].shortForecast)
        assertEquals("Rain Showers", summary.daily!!.properties.periods[0].shortForecast)
        // The air quality list here holds two AirQualityDay entries, with indexes 48 and 61.
        assertEquals(listOf(48, 61), summary.aqi!!.map { (it as AirQualityDay).aqi })
    }

    @Test
    fun onlyALabelledSearchIsSaved() {
        geocodeTo(47.6062, -122.3321, "Seattle, WA, USA")
        // A null label searches without saving, so the saved list stays empty. With the label
        // Work, the place is saved with the full address line.
        pumped { controller.search("Seattle", null) }
        assertEquals(emptyList<LocationEntity>(), pumped { controller.savedPlaces() })
        val result = pumped { controller.search("Seattle", "Work") }!!
        assertEquals(listOf("Work" to "Seattle, WA, USA"), pumped { controller.savedPlaces() }.map { it.label to it.address })
        // The result is labelled with the shortened name, while its source keeps the full address.
        assertEquals(listOf("Seattle, WA", NamedLocationSource("Seattle, WA, USA")), listOf(result.locationLabel, result.source))
    }

    @Test
    fun queryWithoutMatchFails() {
        // An empty geocoder result makes find throw, and the message quotes the query.
        PlaceGeocoder.places = emptyList()
        val error = assertThrows(IllegalStateException::class.java) { pumped { controller.find("Atlantis", null) } }
        assertEquals("No location match found for 'Atlantis'.", error.message)
    }

    @Test
    fun swipeRemovesTheSavedPlace() {
        val entry = pumped {
            // Reads back the stored row instead of using the LocationEntity built with id 0.
            controller.save(LocationEntity(0, "Home", "Denver, CO, USA", 39.7392, -104.9903, "Denver", "CO"))
            controller.savedPlaces().single()
        }
        val state = SwipeState()
        // watchSwipe runs on its own coroutine while dismiss(1) is sent. The test polls every 10
        // ms until the saved list is empty, then cancels the watcher.
        val watching = CoroutineScope(Dispatchers.IO).launch { controller.watchSwipe(state, entry) }
        state.dismiss(1)
        pumped { while (controller.savedPlaces().isNotEmpty()) delay(10) }
        watching.cancel()
    }
}
