/*
 * Sets a window up edge to edge: content is laid out behind the bars, bar colours come from a
 * BarStyle scrim picked by the dark flags, and icon darkness is set to the opposite of those
 * flags. Subclasses per API level change the layout mechanism, the navigation bar colour and the
 * cutout mode. NightModeCheck decides dark mode from the night bits of the configuration's uiMode.
 */
package unnamed

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowInsetsController

object ScrimColors {
    /**
     * Alpha 0xe6 (230 of 255) makes this an almost opaque white, while the dark scrim's 0x80 is
     * about half transparent.
     */
    @JvmField val LIGHT_SCRIM = Color.argb(0xe6, 0xff, 0xff, 0xff)
    @JvmField val DARK_SCRIM = Color.argb(0x80, 0x1b, 0x1b, 0x1b)
}

/** True when the resources are in night mode. */
object NightModeCheck : FrameAction {
    /**
     * Only the night bits are compared, so both NIGHT_NO and NIGHT_UNDEFINED give false.
     */
    override fun apply(value: Any?): Any =
        (value as Resources).configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}

/** A system-bar style: the scrim for light and for dark mode; (0, 0) is a transparent bar. */
class BarStyle(@JvmField val lightScrim: Int, @JvmField val darkScrim: Int, @JvmField val detector: NightModeCheck) {
    fun scrim(dark: Boolean) = if (dark) darkScrim else lightScrim
}

/** Edge to edge before API 28: content under the bars, bar colours from the styles, dark icons on light bars. */
@Suppress("DEPRECATION")
open class EdgeToEdgeBase {
    open fun setUp(status: BarStyle, navigation: BarStyle, window: Window, decor: View, statusDark: Boolean, navigationDark: Boolean) {
        // The light flags are the inverse of the dark flags. For example, statusDark false gives a
        // light bar with dark icons.
        layOut(window, decor, !statusDark, !navigationDark)
        window.statusBarColor = status.scrim(statusDark)
        window.navigationBarColor = navigation.scrim(navigationDark)
    }

    open fun layOut(window: Window, decor: View, lightStatus: Boolean, lightNavigation: Boolean) {
        // Assigning the value replaces the whole visibility, which drops any flags set earlier.
        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or (if (lightStatus) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0) or
            (if (lightNavigation) View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR else 0)
    }

    open fun applyCutout(window: Window) {}
}

open class EdgeToEdgeApi28 : EdgeToEdgeBase() {
    override fun applyCutout(window: Window) = ApiCompat.setCutoutModeShortEdges(window.attributes)
}

/** From API 29 the system keeps the navigation bar readable, so it is left transparent. */
@Suppress("DEPRECATION")
open class EdgeToEdgeApi29 : EdgeToEdgeApi28() {
    override fun setUp(status: BarStyle, navigation: BarStyle, window: Window, decor: View, statusDark: Boolean, navigationDark: Boolean) {
        super.setUp(status, navigation, window, decor, statusDark, navigationDark)
        // This runs after super.setUp, so it overrides the navigation colour just applied. Status
        // contrast enforcement is turned off and navigation contrast enforcement is turned on.
        window.navigationBarColor = Color.TRANSPARENT
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = true
    }
}

class EdgeToEdgeApi30 : EdgeToEdgeApi29() {
    override fun layOut(window: Window, decor: View, lightStatus: Boolean, lightNavigation: Boolean) {
        // The mask covers both bars, so each bar's light bit is explicitly set or cleared on every
        // call.
        window.setDecorFitsSystemWindows(false)
        val status = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        val navigation = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
        window.insetsController?.setSystemBarsAppearance((if (lightStatus) status else 0) or (if (lightNavigation) navigation else 0), status or navigation)
    }

    /**
     * Uses ApiCompat's "always" cutout mode instead of the API 28 class's short-edges mode.
     */
    override fun applyCutout(window: Window) = ApiCompat.setCutoutModeAlways(window.attributes)
}
