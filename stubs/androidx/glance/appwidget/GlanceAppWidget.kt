// Stands in for androidx.glance.appwidget: a widget drawn into RemoteViews, and updateAll.
package androidx.glance.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context

/**
 * Real Glance updates one GlanceId, not raw ids.
 */
abstract class GlanceAppWidget {
    /** The AppWidgetProvider that widgets of this kind are placed through. */
    abstract val receiver: Class<*>

    /** Draws the placed widgets [ids]. */
    abstract suspend fun update(context: Context, ids: IntArray)
}

/** Redraws every placed widget of this kind; none placed, nothing happens. */
suspend fun GlanceAppWidget.updateAll(context: Context) =
    update(context, AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, receiver)))
