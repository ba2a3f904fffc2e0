package com.zenvivan

import android.Manifest
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.ImageView
import androidx.work.ListenableWorker
import com.zenvivan.data.local.AppDatabase
import com.zenvivan.myapp.R
import com.zenvivan.worker.NwsWidget
import com.zenvivan.worker.NwsWidgetReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.DatabaseCalls
import unnamed.ForecastCacheEntry
import unnamed.InsertAction
import unnamed.SimpleQuery
import unnamed.WorkService
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class WorkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val snapshots = AppDatabase.getDatabase(app).forecastDao()

    /**
     * Returns the service once the app has queued at least one work request, waiting up to 30 s
     * for that.
     */
    private fun service() = WorkService.getInstance(app).also { service -> idleUntil { service.work.isNotEmpty() } }

    /** Runs the scheduled work once on the service's thread, against the stand-in at Denver with an old snapshot there. */
    private fun runWork(): ListenableWorker.Result {
        startHost(39.7392, -104.9903, true)
        val stale = ForecastCacheEntry(0, "Denver", 39.7392, -104.9903, 0, "F", "Old", null, "--", "--", null, 0L, true)
        // The entry is written before the run, so the work starts from an existing snapshot at the
        // same coordinates.
        runBlocking { DatabaseCalls.perform(snapshots.database, false, true, InsertAction(5, snapshots, stale)) }
        val service = service()
        // single() fails if more than one request is queued.
        val result = CompletableFuture.supplyAsync({ service.run(service.work.values.single()) }, service.taskExecutor.serialExecutor)
        idleUntil { result.isDone }
        return result.get()
    }

    @Test
    fun appStartKeepsOnePeriodicRefresh() {
        val service = service()
        val request = service.work.getValue("weather_widget_periodic_refresh")
        // An interval of 1,200,000 ms is 20 minutes, and a flex of 300,000 ms is 5 minutes.
        assertEquals(listOf<Any>(1_200_000L, 300_000L, 2), listOf(request.spec.intervalDuration, request.spec.flexDuration, request.spec.constraints.networkType))
        (app as ZenviVanApp).onCreate()
        // An empty task on the serial executor finishes only after the tasks queued before it, so
        // the second scheduling has completed.
        CompletableFuture.runAsync({}, service.taskExecutor.serialExecutor).get()
        // The same request object is still the only entry, so starting again neither replaces nor
        // adds work.
        assertSame(request, service.work.values.single())
    }

    @Test
    fun workRefreshesTheSnapshotAndTheWidget() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(NwsWidgetReceiver::class.java, R.layout.nws_widget)
        assertEquals(ListenableWorker.Result.success(), runWork())
        val entry = runBlocking { DatabaseCalls.perform(snapshots.database, true, false, SimpleQuery(7)) } as ForecastCacheEntry
        assertEquals(58 to "Rain Showers", entry.temperature to entry.shortForecast)
        val shown = texts(runBlocking { NwsWidget().view(app, 110, 40) })
        assertTrue(shown.toString(), shown.containsAll(listOf("58°", "Rain Showers")))
        assertNotNull((widgets.getViewFor(id) as ImageView).drawable)
    }

    @Test
    fun anAlertIsPostedOnlyAfterRecentMovement() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        runWork()
        // With no movement time recorded, the work posts no alert under id 1001.
        assertNull(notifications.getNotification(1001))
        // commit writes the movement time synchronously, before the second run reads it.
        app.getSharedPreferences("movement_tracker", 0).edit().putLong("last_movement_timestamp", System.currentTimeMillis()).commit()
        runWork()
        val posted = notifications.getNotification(1001)
        assertEquals("Flood Watch issued for the Denver metro area", posted.extras.getString("android.title"))
        assertEquals("weather_alerts", posted.channelId)
    }
}
