package com.zenvivan.worker

import android.content.Context
import com.zenvivan.data.local.AppDatabase
import unnamed.AlertRefreshUseCase
import unnamed.LazyHolder
import unnamed.LocalDataSource

object WeatherRepository {
    /** The weather repository (AlertRefreshUseCase kind 5) over the NWS client, the database and the device location. */
    @JvmStatic
    fun create(context: Context): AlertRefreshUseCase {
        // The application context keeps the repository from holding an Activity.
        val app = context.applicationContext
        val db = AppDatabase.getDatabase(app)
        return AlertRefreshUseCase(LazyHolder.service, LazyHolder.service, db.pointDao(), db.forecastDao(), LocalDataSource(app), app)
    }

    /** Refreshes the snapshot of the widget's place (nothing when there is none yet); throws on failure. */
    suspend fun fetchForWidget(context: Context) {
        create(context).loadSavedLocation()
    }
}
