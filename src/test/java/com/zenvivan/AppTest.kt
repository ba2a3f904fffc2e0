/*
 * Drives MainActivity through Robolectric and checks what reaches the screen, which location
 * permissions are requested, and what movement tracking writes to shared preferences. screenAt
 * prepares the host, sets the activity up and pumps the main looper until the WeatherViewModel
 * holds a state before it collects the texts. The other two tests step the lifecycle themselves
 * through the controller.
 */
package com.zenvivan

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import unnamed.WeatherViewModel

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private fun screenAt(latitude: Double, longitude: Double): List<String> {
        startHost(latitude, longitude, true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val viewModel = activity.viewModelLazy.getValue() as WeatherViewModel
        // Waits for a state, not just an idle looper, because texts read earlier could come from
        // the screen before the load result is shown.
        idleUntil { viewModel.state.value != null }
        return texts(activity.window.decorView)
    }

    @Test
    fun showsTheForecastAndAlertsOfTheDeviceLocation() {
        val screen = screenAt(39.7392, -104.9903)
        assertTrue(screen.toString(), screen.containsAll(listOf("58°F", "Rain Showers", "Flood Watch issued for the Denver metro area")))
        assertTrue(screen.toString(), screen.any { "Denver" in it })
    }

    @Test
    fun aLoadErrorIsShownAsItsMessage() {
        val screen = screenAt(51.5, -0.12)
        assertTrue(screen.toString(), screen.any { "only provides data for the United States" in it })
    }

    @Test
    fun deniedLocationLoadsNothingAndIsAskedAgainOnTheNextStart() {
        // Unlike screenAt, this passes false, and setup is then expected to request fine and
        // coarse location.
        startHost(39.7392, -104.9903, false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val asked = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"), asked.requestedPermissions)
        // Both answers are -1, which is PERMISSION_DENIED. After the result is handled the state
        // stays null, so nothing was loaded.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1, -1))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull((activity.viewModelLazy.getValue() as WeatherViewModel).state.value)
        // Stopping and restarting must raise a new request object with the same request code, so a
        // denial leads to a fresh request instead of being kept.
        controller.pause().stop().restart().start()
        assertNotSame(asked, shadowOf(activity).lastRequestedPermission)
        assertEquals(asked.requestCode, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    @Test
    fun movementWhileStartedWritesTheTime() {
        val app = RuntimeEnvironment.getApplication()
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION)
        shadowOf(sensors).addSensor(sensor)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val prefs = app.getSharedPreferences("movement_tracker", 0)
        // An acceleration of (0.1, 0, 0.2) must leave no timestamp, while (0, 2, 0) must store one
        // from within the last minute.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(0.1f, 0f, 0.2f)).build())
        assertFalse(prefs.contains("last_movement_timestamp"))
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(0f, 2f, 0f)).build())
        assertTrue(System.currentTimeMillis() - prefs.getLong("last_movement_timestamp", 0) < 60_000)
        // After pause and stop no listeners remain, so movement is only watched while the activity
        // is started.
        controller.pause().stop()
        assertTrue(shadowOf(sensors).listeners.isEmpty())
    }
}
