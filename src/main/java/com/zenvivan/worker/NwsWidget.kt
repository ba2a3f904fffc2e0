/*
 * Draws the home-screen weather widget without a live view tree. For each widget id it reads the
 * latest cached forecast row and turns it into a WeatherState with an icon keyword. It then
 * composes ScreenLambda into a ComposeHostView in one of three layouts chosen from the widget's
 * size, and paints that view into a bitmap sent through RemoteViews. NwsWidgetReceiver drives all
 * of this, calling update synchronously on update broadcasts and on resizes. Since view reads the
 * database on every call, each redraw shows the row stored at that moment.
 */
package com.zenvivan.worker

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.RemoteViews
import androidx.glance.appwidget.GlanceAppWidget
import com.zenvivan.data.local.AppDatabase
import com.zenvivan.myapp.R
import kotlinx.coroutines.runBlocking
import unnamed.Columns
import unnamed.ComposableBlock
import unnamed.ComposeHostView
import unnamed.CoroutineHelper
import unnamed.DatabaseCalls
import unnamed.EmptyModifier
import unnamed.ExactSizeMode
import unnamed.ForecastCacheEntry
import unnamed.Lambdas
import unnamed.Layouts
import unnamed.ScreenLambda
import unnamed.SimpleQuery
import unnamed.TwoArgFunction
import unnamed.UiComposer
import unnamed.VoidResult
import unnamed.WeatherState

/** The home-screen widget: the weather_snapshot row laid out by ScreenLambda for each placed widget's exact size. */
class NwsWidget : GlanceAppWidget() {
    val sizeMode = ExactSizeMode.INSTANCE

    override val receiver: Class<*> get() = NwsWidgetReceiver::class.java

    /** Renders each widget into a bitmap shown by the one ImageView of its RemoteViews. */
    override suspend fun update(context: Context, ids: IntArray) {
        val manager = AppWidgetManager.getInstance(context)
        val density = context.resources.displayMetrics.density
        for (id in ids) {
            val options = manager.getAppWidgetOptions(id)
            // Without reported sizes the provider's minimum size (nws_widget_info) is used.
            val widthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH).takeIf { it > 0 } ?: 110
            val heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT).takeIf { it > 0 } ?: 40
            // Pixels are the dp size times density, truncated: 110 dp at density 2.75 gives 302
            // px.
            val width = (widthDp * density).toInt()
            val height = (heightDp * density).toInt()
            // ComposeHostView composes as soon as setContent runs, so the returned view already
            // holds its child views here.
            val view = view(context, widthDp, heightDp)
            // The view is never attached to a window, so it is measured and laid out by hand at
            // exactly the bitmap's size; without this it would draw at zero size.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, width, height)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // Painted first so that any area the view leaves transparent shows this opaque colour
            // in the widget.
            bitmap.eraseColor(0xFF1E3A5F.toInt())
            view.draw(Canvas(bitmap))
            // Each call replaces the widget's whole RemoteViews with the nws_widget layout
            // carrying only the new bitmap.
            manager.updateAppWidget(id, RemoteViews(context.packageName, R.layout.nws_widget).apply { setImageViewBitmap(R.id.widget_image, bitmap) })
        }
    }

    /** The snapshot laid out small (ScreenLambda 0), medium (5) or wide (7) for [widthDp] x [heightDp]. */
    suspend fun view(context: Context, widthDp: Int, heightDp: Int): ComposeHostView {
        val state = state(context)
        // For example, 150x300 dp gives 0, 250x200 gives 5 and 250x100 gives 7; width is checked
        // first, so any narrow widget gets the small layout whatever its height.
        val case = if (widthDp < 180) 0 else if (heightDp >= 150) 5 else 7
        val content = object : TwoArgFunction {
            override fun invoke(first: Any?, second: Any?): Any? {
                // The first argument is cast to UiComposer and passed on to the layout calls,
                // which need it.
                val composer = first as UiComposer
                val block = Lambdas.composable(case, ScreenLambda(state, case), composer)
                val padding = CoroutineHelper.pad(EmptyModifier, 8)
                // Only the medium case stacks vertically; the small and wide cases both use a row.
                if (case == 5) Columns.column(padding, 0, 0, block, composer, 0, 6) else Layouts.row(padding, 0, 0, block, composer, 0, 6)
                return VoidResult.INSTANCE
            }
        }
        return ComposeHostView(context).apply { setContent(ComposableBlock(-1, content, true)) }
    }

    private suspend fun state(context: Context): WeatherState {
        val database = AppDatabase.getDatabase(context).forecastDao().database
        // With no cached row a placeholder state is returned, so the widget still draws.
        val entry = DatabaseCalls.perform(database, true, false, SimpleQuery(7)) as ForecastCacheEntry?
            ?: return WeatherState("cloud", "--", "No data yet", null, null, null)
        val sky = entry.shortForecast.lowercase()
        // The first matching keyword wins, so order matters: "Chance Thunderstorms And Rain" gives
        // storm, "Rain And Snow" gives snow, and "Partly Cloudy" gives cloud.
        val icon = when {
            "thunder" in sky -> "storm"
            "snow" in sky -> "snow"
            "rain" in sky || "shower" in sky -> "rain"
            "fog" in sky -> "fog"
            "cloud" in sky -> "cloud"
            // Only forecasts with none of the keywords, such as "Sunny" or "Clear", reach this
            // branch; daytime picks sun, night picks moon.
            entry.isDaytime -> "sun"
            else -> "moon"
        }
        return WeatherState(icon, entry.temperature, entry.shortForecast, entry.locationName, entry.humidity, entry.uvIndex)
    }
}

/** Places NwsWidget; a widget is drawn when placed and when resized. */
class NwsWidgetReceiver : AppWidgetProvider() {
    /**
     * runBlocking holds the broadcast thread until every listed widget is drawn, and a new
     * NwsWidget is made for each broadcast.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) =
        runBlocking { NwsWidget().update(context, appWidgetIds) }

    /**
     * A resize redraws just that widget, so its layout case and bitmap follow the new size.
     */
    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: android.os.Bundle) =
        onUpdate(context, appWidgetManager, intArrayOf(appWidgetId))
}
