package unnamed

import android.content.Context
import com.zenvivan.worker.WeatherRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AlertSettings(@JvmField val notificationsEnabled: StateFlow<Boolean>)

/** The alert-notification setting, stored in prefs alert_settings / notifications_enabled (on unless turned off). */
class AlertSettingsRepository(context: Context) {
    /**
     * Read once at construction; a later change to the preference does not reach this flow.
     */
    val settings = AlertSettings(
        MutableStateFlow(context.getSharedPreferences("alert_settings", Context.MODE_PRIVATE).getBoolean("notifications_enabled", true))
    )
}

/** Passes alerts of Moderate, Severe or Extreme severity. */
class AlertSeverityFilter {
    /**
     * The match is case-sensitive: "severe" or "Minor" do not pass.
     */
    fun passes(alert: NwsAlertProperties) = alert.severity in setOf("Moderate", "Severe", "Extreme")
}

/** The current alerts at the device location that [filter] passes. */
suspend fun filterAlerts(filter: AlertSeverityFilter, context: Context): List<NwsAlertProperties> =
    WeatherRepository.create(context).fetchDeviceLocation()?.alerts.orEmpty().filter(filter::passes)
