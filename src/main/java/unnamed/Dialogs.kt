/*
 * Sends a dialog's back presses to the most recently added callback, and falls back to Dialog's
 * own handling when none is registered. DialogBackCallback turns a back press into the dialog's
 * onDismissRequest. The window helpers choose whether decor content fits inside the system bars
 * and whether bar icons are drawn dark. They use WindowInsetsController on API 30 and later and
 * systemUiVisibility flags before that. RoundedOutlineProvider gives views a full-size rectangular
 * outline that casts no shadow.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Outline
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowInsetsController

fun interface SimpleCallback {
    fun invoke()
}

/** The dialog's properties: dismissed by back and by a touch outside, FLAG_SECURE taken from the anchor. */
class DialogOptions

enum class LayoutDirectionMode { Ltr, Rtl }

fun interface DensityScale {
    fun toPx(dp: Float): Float
}

fun interface BackCallback {
    fun handleOnBackPressed()
}

/** Back presses go to the last added callback. */
class BackDispatcher {
    /**
     * Callbacks are appended in the order they are added, and onBackPressed only ever calls the
     * last one, so each new callback shadows the earlier ones.
     */
    val callbacks = ArrayList<BackCallback>()

    /** False when no callback took it. */
    fun onBackPressed(): Boolean {
        // An empty list returns false, which is what lets BaseComponentDialog pass the press on to
        // Dialog.onBackPressed.
        val last = callbacks.lastOrNull() ?: return false
        last.handleOnBackPressed()
        return true
    }
}

object BackPressHelper {
    @JvmStatic
    fun addCallback(dispatcher: BackDispatcher, owner: Any?, callback: BackCallback) {
        // The owner is ignored, and the callback simply goes to the end of the list.
        dispatcher.callbacks += callback
    }
}

/** A dialog whose back presses go through [backPressedDispatcher]. */
open class BaseComponentDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    @JvmField
    val backPressedDispatcher = BackDispatcher()

    @Deprecated("Still what Dialog calls")
    override fun onBackPressed() {
        // Once any callback is registered, back presses never reach the default Dialog handling.
        if (!backPressedDispatcher.onBackPressed()) @Suppress("DEPRECATION") super.onBackPressed()
    }
}

/** Back runs the dialog's dismiss request. */
class DialogBackCallback(val dialog: EdgeToEdgeDialog, val mode: Int) : BackCallback {
    /**
     * Whether the dialog actually closes is left to the onDismissRequest lambda.
     */
    override fun handleOnBackPressed() = dialog.onDismissRequest.invoke()
}

/** The view's bounds, casting no shadow. */
class RoundedOutlineProvider(val mode: Int) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRect(0, 0, view.width, view.height)
        // With zero alpha the outline still covers the whole view but draws no shadow.
        outline.alpha = 0f
    }
}

object WindowUtils {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setFitsSystemWindows(window: Window, fits: Boolean) {
        // API 30 and later delegate to the platform call, and older versions emulate it with
        // layout flags.
        if (Build.VERSION.SDK_INT >= 30) return window.setDecorFitsSystemWindows(fits)
        val decor = window.decorView
        val flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // When fits is true, the three layout flags are cleared and content stays inside the bars.
        // When it is false, they are set and content is drawn behind the status and navigation
        // bars.
        decor.systemUiVisibility = if (fits) decor.systemUiVisibility and flags.inv() else decor.systemUiVisibility or flags
    }
}

class DecorViewHolder(val view: View)

/** Whether the bars' icons are drawn dark (for light bars). */
abstract class InsetsController(val window: Window, val decor: DecorViewHolder) {
    fun setLightStatusBars(light: Boolean) = setLight(light, true)
    fun setLightNavigationBars(light: Boolean) = setLight(light, false)
    protected abstract fun setLight(light: Boolean, statusBar: Boolean)
}

open class InsetsControllerApi30(window: Window, decor: DecorViewHolder) : InsetsController(window, decor) {
    override fun setLight(light: Boolean, statusBar: Boolean) {
        // The mask limits the change to one bar's bit: light sets that bit for dark icons, dark
        // clears it, and the other bar is left untouched. If there is no insetsController, nothing
        // happens.
        val mask = if (statusBar) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
        window.insetsController?.setSystemBarsAppearance(if (light) mask else 0, mask)
    }
}

/**
 * Adds nothing to the API 30 behaviour.
 */
class InsetsControllerApi35(window: Window, decor: DecorViewHolder) : InsetsControllerApi30(window, decor)

class InsetsControllerLegacy(window: Window, decor: DecorViewHolder) : InsetsController(window, decor) {
    @Suppress("DEPRECATION")
    override fun setLight(light: Boolean, statusBar: Boolean) {
        val view = decor.view
        val flag = if (statusBar) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        // Only this one flag is set or cleared, and every other visibility bit is kept.
        view.systemUiVisibility = if (light) view.systemUiVisibility or flag else view.systemUiVisibility and flag.inv()
    }
}
