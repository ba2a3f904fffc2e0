package com.zenvivan.data.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import unnamed.AppDatabaseOpenCallback
import unnamed.DbConnection
import unnamed.ForecastCacheDao
import unnamed.PointDao
import unnamed.SearchHistoryStore

/** The app's database (point_cache, weather_snapshot, saved_locations); one per application. */
abstract class AppDatabase(@JvmField val context: Context) {
    /** The open connection; the first call creates or opens the file and validates its schema. */
    abstract fun connection(): DbConnection

    /**
     * Each call makes a new DAO over this database.
     */
    fun pointDao() = PointDao(this)

    fun forecastDao() = ForecastCacheDao(this)

    fun savedLocationDao() = SearchHistoryStore(this)

    companion object {
        // Only touched inside the synchronized getDatabase.
        private var instance: AppDatabase? = null

        @JvmStatic
        @Synchronized
        fun getDatabase(context: Context): AppDatabase {
            // The application context is kept so an Activity passed in is not held by the
            // singleton.
            val app = context.applicationContext
            // The same instance is returned while the application context is unchanged; a
            // different one replaces it.
            return instance?.takeIf { it.context === app } ?: AppDatabase_Impl(app, "zenvivan.db").also { instance = it }
        }
    }
}

/** The database over android.database.sqlite, created, migrated and validated by [AppDatabaseOpenCallback]. */
class AppDatabase_Impl(context: Context, name: String?) : AppDatabase(context) {
    /**
     * Declared before helper, whose constructor reads delegate.version; swapping the two would
     * read an uninitialised delegate.
     */
    private val delegate = AppDatabaseOpenCallback(this)

    private val helper = object : SQLiteOpenHelper(context, name, null, delegate.version) {
        // Tables exist before the delegate's onCreate runs.
        override fun onCreate(db: SQLiteDatabase) = DbConnection(db).let { delegate.createAllTables(it); delegate.onCreate(it) }

        // No migrations are written: an older file is rebuilt.
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = DbConnection(db).let {
            // Every version change drops all cached rows; onPreMigrate runs before the drop,
            // onPostMigrate after the rebuild.
            delegate.onPreMigrate(it); delegate.dropAllTables(it); delegate.createAllTables(it); delegate.onPostMigrate(it)
        }

        override fun onOpen(db: SQLiteDatabase) = DbConnection(db).let {
            val check = delegate.validateSchema(it)
            // A mismatched schema throws IllegalStateException from onOpen, so connection() fails
            // rather than returning the database.
            check(check.valid) { "Invalid database schema: ${check.message}" }
            delegate.onOpen(it)
        }
    }

    /**
     * The first call runs onCreate or onUpgrade and then onOpen; later calls wrap the helper's
     * already open database.
     */
    override fun connection() = DbConnection(helper.writableDatabase)

    /** Nothing in the app observes table changes, so there is nothing to track yet. */
    fun initInvalidationTracking(connection: DbConnection) {}
}
