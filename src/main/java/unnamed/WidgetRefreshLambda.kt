/*
 * Extends the refresh worker with a gate on a movement timestamp kept in shared preferences. Only
 * when that check passes does it build the alert use case from the database DAOs, a local data
 * source and a shared service, then fetch for the device location and possibly notify. Everything
 * after the gate runs inside runCatching.
 */
package unnamed

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.work.ListenableWorker
import com.zenvivan.data.local.AppDatabase
import com.zenvivan.worker.WidgetRefreshWorker

/**
 * Refreshes the widget's weather data, but only if movement was recorded within the
 * last 20 minutes. Afterwards it posts a notification for the first alert when
 * notifications are enabled in the settings and permitted by the system.
 */
suspend fun WidgetRefreshWorker.refreshWidgetAlerts(): ListenableWorker.Result {
    // Context is available directly from the Worker class itself
    val context = applicationContext
    // Skip refresh if no movement detected in the last 20 minutes
    val prefs = context.getSharedPreferences("movement_tracker", Context.MODE_PRIVATE)
    // The default of 0 makes a missing key fall into the no-movement branch, the same as a cleared
    // one.
    val lastMove = prefs.getLong("last_movement_timestamp", 0L)
    val hasRecentMovement = if (lastMove != 0L) {
        // Example: a move 25 minutes ago gives a diff of 1,500,000 ms, above 1,200,000, so the key
        // is removed and the refresh is skipped. A diff of exactly 1,200,000 still counts as
        // recent.
        val diff = System.currentTimeMillis() - lastMove
        // 20 minutes in milliseconds
        if (diff > 1_200_000L) {
            // clear old detection so activity stays valid even after process death
            prefs.edit { remove("last_movement_timestamp") }
            false
        } else true
    } else {
        false
    }
    if (!hasRecentMovement) {
        // Skipping reports success rather than retry, so the run is treated as complete.
        return ListenableWorker.Result.success()
    }
    // Any exception thrown below, including one from the database or the fetch, is turned into
    // Result.failure by the fold at the end.
    return runCatching {
        val db = AppDatabase.getDatabase(context.applicationContext)
        val localDataSource = LocalDataSource(context.applicationContext)
        val settingsRepository = AlertSettingsRepository(context.applicationContext)
        val service = LazyHolder.service
        val pointDao = db.pointDao()
        val forecastDao = db.forecastDao()
        // The same service instance is passed for both of the first two parameters.
        val alertRefresh = AlertRefreshUseCase(
            service,
            service,
            pointDao,
            forecastDao,
            localDataSource,
            context.applicationContext
        )
        val result = alertRefresh.fetchDeviceLocation()
        // This runs whether or not fetchDeviceLocation returned null.
        filterAlerts(AlertSeverityFilter(), context)
        // A null result skips the notification but still ends in success.
        if (settingsRepository.settings.notificationsEnabled.value && result != null) {
            val alerts = result.alerts
            if (alerts.isNotEmpty()) {
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The channel is rebuilt on every run. Calling createNotificationChannel with an
                // existing id does not override the importance the user has set.
                val channel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "Weather Alerts",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "Notifications for severe weather alerts from the NWS"
                }
                notificationManager.createNotificationChannel(channel)

                // Only the first alert is shown. A null headline or description falls back to the
                // fixed text.
                val firstAlert = alerts.first()
                val headline = firstAlert.headline ?: "Weather Alert"
                val description =
                    firstAlert.description ?: "Severe weather conditions reported."

                // Before Android 13, POST_NOTIFICATIONS is not a runtime permission, so it is
                // treated as granted.
                val hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                } else true

                if (hasPermission) {
                    val notification = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.stat_sys_warning)
                        .setContentTitle(headline)
                        .setContentText(description)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .build()
                    // Because the id is fixed, each new post replaces the earlier notification
                    // instead of stacking.
                    notificationManager.notify(NOTIFICATION_IDENTIFIER, notification)
                }
            }
        }
    }.fold(
        onSuccess = { ListenableWorker.Result.success() },
        onFailure = { ListenableWorker.Result.failure() }
    )
}

private const val NOTIFICATION_CHANNEL_ID = "weather_alerts"
private const val NOTIFICATION_IDENTIFIER = 1001
