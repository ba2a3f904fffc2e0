/*
 * Drives the whole app once under Robolectric so it can be inspected by hand. startHost points the
 * app at the local NWS server, grants or withholds location and fixes the device position;
 * MainActivity is then built, and idleUntil pumps the main looper until its view model has a
 * state. System properties choose the path. A query is typed into the first text field and
 * searched, with PlaceGeocoder answering from its shared places list, and widget=true places a
 * home-screen widget and runs the app's queued work for it. Every path ends by printing the
 * visible texts and writing PNG renders through views, texts and shot.
 */
package com.zenvivan

import android.Manifest
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.zenvivan.myapp.R
import com.zenvivan.worker.NwsWidgetReceiver
import nws.standin.NwsStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import unnamed.LazyHolder
import unnamed.WeatherViewModel
import unnamed.WorkService
import java.io.File
import java.util.Locale
import java.util.concurrent.CompletableFuture

/**
 * The start: runs the app in its host, Robolectric, against the NWS stand-in.
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dlocation=LAT,LON [-Ddeny=true] [-Dquery=TEXT [-Dfound=LAT,LON]] [-Dwidget=true]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PlaceGeocoder::class])
class StartApp {
    @Test
    fun start() {
        // Splits "LAT,LON" on the comma and parses each part, falling back to 39.7392,-104.9903
        // when the property is unset. A value with only one part fails at destructuring, and a
        // part that is not a number throws; parts past the second are ignored.
        val (latitude, longitude) = System.getProperty("location", "39.7392,-104.9903").split(",").map { it.trim().toDouble() }
        // Only the exact text "true" withholds the permission; any other value, or none, grants
        // it.
        val granted = System.getProperty("deny") != "true"
        // Runs before the activity is built, so the server URL, the permissions and the simulated
        // fix are already in place when MainActivity starts.
        val app = startHost(latitude, longitude, granted)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val viewModel = activity.viewModelLazy.getValue() as WeatherViewModel
        // When denied, the condition is true at once and the looper is idled a single time. When
        // granted, it waits up to 30 s for a first state. A timeout is not an error: the run
        // simply goes on.
        idleUntil { !granted || viewModel.state.value != null }
        // Prints the permissions from the last request the activity made, if it made one.
        shadowOf(activity).lastRequestedPermission?.let { println("--- asks for: " + it.requestedPermissions.joinToString() + " ---") }
        System.getProperty("query")?.let { query ->
            val (foundLatitude, foundLongitude) = System.getProperty("found")?.split(",")?.map { it.trim().toDouble() } ?: listOf(latitude, longitude)
            PlaceGeocoder.places = listOf(Address(Locale.US).apply { this.latitude = foundLatitude; this.longitude = foundLongitude; setAddressLine(0, query) })
            // The current values are kept so the wait below can tell, by reference, when the
            // search has replaced both of them.
            val loaded = viewModel.state.value
            val places = viewModel.places.value
            // Takes the first EditText in pre-order over the decor view; if there is none, first()
            // throws.
            val field = views(activity.window.decorView).filterIsInstance<EditText>().first()
            field.setText(query)
            // Sends the search action as the keyboard would, without any key events.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            idleUntil { viewModel.state.value !== loaded && viewModel.places.value !== places }
        }
        println("--- screen ---\n" + texts(activity.window.decorView).joinToString("\n"))
        shot(activity.window.decorView, 480, 800, "target/screen.png")
        if (System.getProperty("widget") == "true") {
            val manager = shadowOf(AppWidgetManager.getInstance(app))
            val id = manager.createWidget(NwsWidgetReceiver::class.java, R.layout.nws_widget)
            // The options give the widget 250 in width and 110 in height, the same size the widget
            // render below uses.
            AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, Bundle().apply {
                putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250)
                putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 110)
            })
            val service = WorkService.getInstance(app)
            // Waits until the app has queued at least one work request.
            idleUntil { service.work.isNotEmpty() }
            // Runs the first queued entry on the service's serial executor, so this thread stays
            // free to keep idling the main looper while it runs.
            val result = CompletableFuture.supplyAsync({ service.run(service.work.values.first()) }, service.taskExecutor.serialExecutor)
            idleUntil { result.isDone }
            // get() returns at once when the work is done; if 30 s passed without it finishing,
            // this blocks until it ends.
            println("--- widget work: ${result.get()::class.simpleName} ---")
            shot(manager.getViewFor(id), 250, 110, "target/widget.png")
        }
    }
}

/** Geocodes every query to [places] (the Geocoder of the search is made inside the app). */
@Implements(Geocoder::class)
class PlaceGeocoder {
    /**
     * Ignores name and max: every lookup is answered straight away with whatever places holds.
     */
    @Implementation
    fun getFromLocationName(name: String, max: Int, listener: Geocoder.GeocodeListener) = listener.onGeocode(places)

    companion object {
        // Shared by every test in the process; while it is empty, a search finds nothing.
        var places = emptyList<Address>()
    }
}

/** Starts the NWS stand-in, points the app at it, grants location if [granted] and puts the device at the location. */
fun startHost(latitude: Double, longitude: Double, granted: Boolean): Application {
    LazyHolder.baseUrl = NwsStandIn.start()
    val app = RuntimeEnvironment.getApplication()
    if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Every provider gets the same fix, stamped with both clocks at the current time and a 5 m
    // accuracy, so it reads as fresh from any provider.
    for (provider in manager.allProviders) {
        shadowOf(manager).simulateLocation(provider, Location(provider).apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 5f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }
    return app
}

/** Runs the main looper until [done] (or 30 s pass), while background work goes on. */
fun idleUntil(done: () -> Boolean) {
    // The 30 s deadline is wall-clock time. done is checked after each idle pass, so the looper
    // always runs at least once, and the 20 ms sleep gives other threads time between passes.
    val end = System.currentTimeMillis() + 30_000
    do {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    } while (System.currentTimeMillis() < end)
}

/**
 * Lists view and every descendant in pre-order, each parent before its children; a view that is
 * not a group gives just itself.
 */
fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

/**
 * Keeps the TextViews whose text is not blank, in the same order; EditTexts count as TextViews.
 */
fun texts(view: View) = views(view).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

fun shot(view: View, width: Int, height: Int, path: String) {
    // Measures exactly at width by height and lays out at the origin, so the view draws at that
    // size even if it was never attached or laid out.
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, width, height)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    view.draw(android.graphics.Canvas(bitmap))
    // Creates any missing parent folders and overwrites any file at path. PNG is lossless, so the
    // quality value of 100 has no effect.
    File(path).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
