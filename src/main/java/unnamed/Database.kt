package unnamed

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.zenvivan.data.local.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/** An open SQLite connection. */
class DbConnection(@JvmField val db: SQLiteDatabase)

object SqlHelpers {
    @JvmStatic
    fun execute(connection: DbConnection, sql: String) = connection.db.execSQL(sql)
}

object MigrationHelpers {
    /** Would drop FTS sync triggers; the schema has no FTS tables. */
    @JvmStatic
    fun afterMigration(connection: DbConnection) {}
}

/** Creates, migrates and validates one schema version. */
abstract class SchemaDelegate(@JvmField val version: Int, @JvmField val identityHash: String, @JvmField val legacyIdentityHash: String) {
    abstract fun createAllTables(connection: DbConnection)
    abstract fun dropAllTables(connection: DbConnection)
    abstract fun onCreate(connection: DbConnection)
    abstract fun onOpen(connection: DbConnection)
    abstract fun onPreMigrate(connection: DbConnection)
    abstract fun onPostMigrate(connection: DbConnection)
    abstract fun validateSchema(connection: DbConnection): SchemaCheckResult
}

class SchemaCheckResult(@JvmField val valid: Boolean, @JvmField val message: String?)

/** A column as declared or as found; where it came from (createdFrom) is not compared. */
data class TableColumn(val name: String, val type: String, val notNull: Boolean, val primaryKeyPosition: Int, val defaultValue: String?) {
    /**
     * The type is uppercased, so "integer" and "INTEGER" compare equal; createdFrom is dropped,
     * which leaves it out of equality.
     */
    constructor(name: String, type: String, notNull: Boolean, primaryKeyPosition: Int, defaultValue: String?, createdFrom: Int) :
        this(name, type.uppercase(), notNull, primaryKeyPosition, defaultValue)
}

data class TableSchema(val name: String, val columns: Map<String, TableColumn>, val foreignKeys: Set<*>, val indices: Set<*>)

object TableReader {
    /** The table's columns from PRAGMA table_info (no columns when the table is missing). */
    @JvmStatic
    fun read(connection: DbConnection, table: String) = TableSchema(table, connection.db.rows("PRAGMA table_info(`$table`)") {
        TableColumn(getString(1), getString(2), getInt(3) != 0, getInt(5), getString(4), 2)
    }.associateBy { it.name }, emptySet<Any>(), emptySet<Any>())
}

private fun <T> SQLiteDatabase.rows(sql: String, vararg args: String, row: Cursor.() -> T): List<T> =
    rawQuery(sql, args).use { buildList { while (it.moveToNext()) add(it.row()) } }

private fun Cursor.intOrNull(index: Int) = if (isNull(index)) null else getInt(index)

object DatabaseCalls {
    /** Runs [block] off the main thread (in a transaction if asked) and returns its result. */
    suspend fun perform(db: AppDatabase, readOnly: Boolean, inTransaction: Boolean, block: (DbConnection) -> Any?): Any? =
        withContext(Dispatchers.IO) {
            // SQLiteDatabase picks a reader or the writer connection itself, so readOnly needs no handling here.
            val connection = db.connection()
            // Without a transaction, each statement in the block commits by itself.
            if (!inTransaction) return@withContext block(connection)
            connection.db.beginTransaction()
            try {
                // Marked successful only when the block returns; a throw skips this, so
                // endTransaction rolls back.
                block(connection).also { connection.db.setTransactionSuccessful() }
            } finally {
                // Commits or rolls back, depending on whether the transaction was marked
                // successful.
                connection.db.endTransaction()
            }
        }
}

object DbTasks {
    fun perform(db: AppDatabase, readOnly: Boolean, inTransaction: Boolean, block: (DbConnection) -> Any?, completion: Continuation<Any?>): Any? =
        Coroutines.start(completion) { DatabaseCalls.perform(db, readOnly, inTransaction, block) }
}

class PointDao(@JvmField val database: AppDatabase)

class ForecastCacheDao(@JvmField val database: AppDatabase)

class SearchHistoryStore(@JvmField val database: AppDatabase)

/** A row written with INSERT OR REPLACE: its column values in table order. */
interface DbRow {
    fun values(): Array<Any?>
}

/**
 * A statement for DatabaseCalls.perform, by [kind]: 0 the point_cache row of a key, 1 store a point,
 * 3 store a saved place, 4 delete a saved place, 5 store the snapshot, 6 all saved places, 7 the snapshot.
 */
open class DbBlock(@JvmField val kind: Int, @JvmField val arg: Any?) : (DbConnection) -> Any? {
    override fun invoke(connection: DbConnection): Any? {
        val db = connection.db
        return when (kind) {
            // Columns are read by position, so they must follow the table's column order.
            0 -> db.rows("SELECT * FROM point_cache WHERE key=? LIMIT 1", arg as String) {
                PointEntity(getString(0), getString(1), getInt(2), getInt(3), getString(4), getString(5), getString(6), getString(7), getString(8), getString(9), getLong(10))
            }.firstOrNull()
            4 -> db.delete("saved_locations", "id=?", arrayOf((arg as LocationEntity).id.toString()))
            6 -> db.rows("SELECT * FROM saved_locations ORDER BY id") {
                LocationEntity(getLong(0), getString(1), getString(2), getDouble(3), getDouble(4), getString(5), getString(6))
            }
            7 -> db.rows("SELECT * FROM weather_snapshot LIMIT 1") {
                // Humidity and UV index may be NULL; isDaytime is stored as an integer, with
                // nonzero meaning true.
                ForecastCacheEntry(getInt(0), getString(1), getDouble(2), getDouble(3), getInt(4), getString(5), getString(6), intOrNull(7), getString(8), getString(9), intOrNull(10), getLong(11), getInt(12) != 0)
            }.firstOrNull()
            else -> {
                val values = (arg as DbRow).values()
                // Kind 5, and any other kind not listed, writes to weather_snapshot.
                val table = when (kind) { 1 -> "point_cache"; 3 -> "saved_locations"; else -> "weather_snapshot" }
                // One placeholder per value (13 for a snapshot), and values are bound rather than
                // spliced in; the table name comes only from the fixed list above. A row with the
                // same key is replaced.
                db.execSQL("INSERT OR REPLACE INTO $table VALUES(${values.joinToString(",") { "?" }})", values)
            }
        }
    }
}

class KeyedQuery(key: String, kind: Int) : DbBlock(kind, key)

class SimpleQuery(kind: Int) : DbBlock(kind, null)

class InsertAction(kind: Int, dao: Any, entity: Any) : DbBlock(kind, entity)

class StoreAction(kind: Int, store: SearchHistoryStore, entry: SearchEntry?) : DbBlock(kind, entry)

/** A point_cache row: the NWS grid point of rounded coordinates; as the search's PlaceDetails, locality is the city and region the state. */
data class PointEntity(
    val key: String, val gridId: String, val gridX: Int, val gridY: Int, val forecastUrl: String, val forecastHourlyUrl: String,
    val forecastGridDataUrl: String, val timeZone: String?, val city: String?, val state: String?, val cachedAtEpochMs: Long,
) : DbRow {
    val locality get() = city
    val region get() = state

    override fun values() = arrayOf<Any?>(key, gridId, gridX, gridY, forecastUrl, forecastHourlyUrl, forecastGridDataUrl, timeZone, city, state, cachedAtEpochMs)
}

typealias PlaceDetails = PointEntity

/** A saved_locations row. Id 0 lets SQLite assign one. */
data class LocationEntity(
    val id: Long, val label: String, val address: String, val latitude: Double, val longitude: Double, val city: String?, val state: String?,
) : DbRow {
    override fun values() = arrayOf<Any?>(id.takeIf { it != 0L }, label, address, latitude, longitude, city, state)
}

typealias SearchEntry = LocationEntity

/** The weather_snapshot row (id 0) that the widget shows. */
data class ForecastCacheEntry(
    val id: Int, val locationName: String, val latitude: Double, val longitude: Double, val temperature: Int, val temperatureUnit: String,
    val shortForecast: String, val humidity: Int?, val windSpeed: String, val windDirection: String, val uvIndex: Int?, val updatedAtEpochMs: Long,
    val isDaytime: Boolean,
) : DbRow {
    override fun values() = arrayOf<Any?>(
        id, locationName, latitude, longitude, temperature, temperatureUnit, shortForecast, humidity, windSpeed, windDirection, uvIndex, updatedAtEpochMs, isDaytime,
    )
}
