/*
 * Fetches widget weather on an IO thread, redraws every NwsWidget instance, then refreshes widget
 * alerts, and asks WorkManager to retry on any exception.
 */
package com.zenvivan.worker

import android.content.Context
import androidx.glance.appwidget.updateAll
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.refreshWidgetAlerts

class WidgetRefreshWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            WeatherRepository.fetchForWidget(applicationContext)
            NwsWidget().updateAll(applicationContext)
            refreshWidgetAlerts()
            Result.success()
        } catch (e: Exception) {
            // A failure after the fetch still retries, so all three steps run again from the
            // start.
            Result.retry()
        }
    }
}
