/*
 * Describes and checks the local database schema: three entity tables (saved_locations,
 * point_cache and weather_snapshot) plus a master table that holds an identity hash.
 * createAllTables and dropAllTables run raw SQL through SqlHelpers on the given connection.
 * validateSchema builds the expected TableSchema of each table, compares it with what TableReader
 * reads back, and stops at the first mismatch. Of the open, create and migrate hooks, onOpen
 * starts invalidation tracking on the owning database and onPostMigrate hands off to
 * MigrationHelpers; the others only null-check the connection.
 */
package unnamed;

import com.zenvivan.data.local.AppDatabase_Impl;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public final class AppDatabaseOpenCallback extends SchemaDelegate {
    /**
     * Owning database; onOpen uses it to start invalidation tracking on each newly opened
     * connection.
     */
    public final AppDatabase_Impl database;

    public AppDatabaseOpenCallback(AppDatabase_Impl database) {
        // Passes 4 and two hash strings to the base; the first hash is the same string
        // createAllTables stores in room_master_table, so the two must change together when the
        // schema changes.
        super(4, "b21479aec02c211935a7aadaebada317", "b8df6f66b9de3b2dc2927b8ee7e82f6b");
        this.database = database;
    }

    @Override
    public void createAllTables(DbConnection connection) {
        // Column types, NOT NULL markers and primary keys here must stay in step with the
        // TableColumn entries in validateSchema, or a freshly created database fails its own
        // check.
        String createSavedLocationsSql = "CREATE TABLE IF NOT EXISTS `saved_locations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label` TEXT NOT NULL, `address` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `city` TEXT, `state` TEXT)";
        // getClass on a null connection throws NullPointerException, so a missing connection fails
        // before any SQL runs; the same call guards every method below.
        connection.getClass();
        SqlHelpers.execute(connection, createSavedLocationsSql);
        String createPointCacheSql = "CREATE TABLE IF NOT EXISTS `point_cache` (`key` TEXT NOT NULL, `gridId` TEXT NOT NULL, `gridX` INTEGER NOT NULL, `gridY` INTEGER NOT NULL, `forecastUrl` TEXT NOT NULL, `forecastHourlyUrl` TEXT NOT NULL, `forecastGridDataUrl` TEXT NOT NULL, `timeZone` TEXT, `city` TEXT, `state` TEXT, `cachedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`key`))";
        connection.getClass();
        SqlHelpers.execute(connection, createPointCacheSql);
        String createWeatherSnapshotSql = "CREATE TABLE IF NOT EXISTS `weather_snapshot` (`id` INTEGER NOT NULL, `locationName` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `temperature` INTEGER NOT NULL, `temperatureUnit` TEXT NOT NULL, `shortForecast` TEXT NOT NULL, `humidity` INTEGER, `windSpeed` TEXT NOT NULL, `windDirection` TEXT NOT NULL, `uvIndex` INTEGER, `updatedAtEpochMs` INTEGER NOT NULL, `isDaytime` INTEGER NOT NULL, PRIMARY KEY(`id`))";
        connection.getClass();
        SqlHelpers.execute(connection, createWeatherSnapshotSql);
        // IF NOT EXISTS on every statement lets this run against a database that already holds
        // some of the tables without failing.
        String createMasterTableSql = "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)";
        connection.getClass();
        SqlHelpers.execute(connection, createMasterTableSql);
        // The fixed id with INSERT OR REPLACE keeps a single row, so repeated runs overwrite the
        // stored hash instead of adding rows.
        String writeIdentityHashSql = "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b21479aec02c211935a7aadaebada317')";
        connection.getClass();
        SqlHelpers.execute(connection, writeIdentityHashSql);
    }

    @Override
    public void dropAllTables(DbConnection connection) {
        // Only the three entity tables are dropped; room_master_table and its hash row stay in
        // place.
        String dropSavedLocationsSql = "DROP TABLE IF EXISTS `saved_locations`";
        connection.getClass();
        SqlHelpers.execute(connection, dropSavedLocationsSql);
        String dropPointCacheSql = "DROP TABLE IF EXISTS `point_cache`";
        connection.getClass();
        SqlHelpers.execute(connection, dropPointCacheSql);
        String dropWeatherSnapshotSql = "DROP TABLE IF EXISTS `weather_snapshot`";
        connection.getClass();
        SqlHelpers.execute(connection, dropWeatherSnapshotSql);
    }

    @Override
    public void onCreate(DbConnection connection) {
        connection.getClass();
    }

    @Override
    public void onOpen(DbConnection connection) {
        connection.getClass();
        // Runs on every open, so invalidation tracking is set up for each connection.
        this.database.initInvalidationTracking(connection);
    }

    @Override
    public void onPreMigrate(DbConnection connection) {
        connection.getClass();
    }

    @Override
    public void onPostMigrate(DbConnection connection) {
        connection.getClass();
        MigrationHelpers.afterMigration(connection);
    }

    @Override
    public SchemaCheckResult validateSchema(DbConnection connection) {
        connection.getClass();
        // Columns are added in the same order as in the create statement.
        Map<String, TableColumn> columnsSavedLocations = new LinkedHashMap<>();
        // The third argument is true exactly for columns declared NOT NULL, and the fourth is 1
        // only for the primary-key column; for example, city has no NOT NULL in its CREATE
        // statement, so it gets false and 0.
        columnsSavedLocations.put("id", new TableColumn("id", "INTEGER", true, 1, null, 1));
        columnsSavedLocations.put("label", new TableColumn("label", "TEXT", true, 0, null, 1));
        columnsSavedLocations.put("address", new TableColumn("address", "TEXT", true, 0, null, 1));
        columnsSavedLocations.put("latitude", new TableColumn("latitude", "REAL", true, 0, null, 1));
        columnsSavedLocations.put("longitude", new TableColumn("longitude", "REAL", true, 0, null, 1));
        columnsSavedLocations.put("city", new TableColumn("city", "TEXT", false, 0, null, 1));
        columnsSavedLocations.put("state", new TableColumn("state", "TEXT", false, 0, null, 1));
        // The expected schema lists no foreign keys and no indices for this table.
        LinkedHashSet fKeysSavedLocations = new LinkedHashSet<>();
        LinkedHashSet indicesSavedLocations = new LinkedHashSet<>();
        TableSchema infoSavedLocations = new TableSchema("saved_locations", columnsSavedLocations, fKeysSavedLocations, indicesSavedLocations);
        // Reads the table's actual layout from the open connection for comparison.
        TableSchema existingSavedLocations = TableReader.read(connection, "saved_locations");
        if (!infoSavedLocations.equals(existingSavedLocations)) {
            // Returns at the first table that differs, so point_cache and weather_snapshot are not
            // checked when saved_locations fails; the message shows both the expected and the
            // found schema.
            return new SchemaCheckResult(false, "saved_locations(com.zenvivan.data.local.SavedLocationEntity).\n Expected:\n" + infoSavedLocations + "\n Found:\n" + existingSavedLocations);
        }
        Map<String, TableColumn> columnsPointCache = new LinkedHashMap<>();
        // key is a TEXT primary key, matching PRIMARY KEY(`key`) in the create statement rather
        // than an autoincrement id.
        columnsPointCache.put("key", new TableColumn("key", "TEXT", true, 1, null, 1));
        columnsPointCache.put("gridId", new TableColumn("gridId", "TEXT", true, 0, null, 1));
        columnsPointCache.put("gridX", new TableColumn("gridX", "INTEGER", true, 0, null, 1));
        columnsPointCache.put("gridY", new TableColumn("gridY", "INTEGER", true, 0, null, 1));
        columnsPointCache.put("forecastUrl", new TableColumn("forecastUrl", "TEXT", true, 0, null, 1));
        columnsPointCache.put("forecastHourlyUrl", new TableColumn("forecastHourlyUrl", "TEXT", true, 0, null, 1));
        columnsPointCache.put("forecastGridDataUrl", new TableColumn("forecastGridDataUrl", "TEXT", true, 0, null, 1));
        columnsPointCache.put("timeZone", new TableColumn("timeZone", "TEXT", false, 0, null, 1));
        columnsPointCache.put("city", new TableColumn("city", "TEXT", false, 0, null, 1));
        columnsPointCache.put("state", new TableColumn("state", "TEXT", false, 0, null, 1));
        columnsPointCache.put("cachedAtEpochMs", new TableColumn("cachedAtEpochMs", "INTEGER", true, 0, null, 1));
        LinkedHashSet fKeysPointCache = new LinkedHashSet<>();
        LinkedHashSet indicesPointCache = new LinkedHashSet<>();
        TableSchema infoPointCache = new TableSchema("point_cache", columnsPointCache, fKeysPointCache, indicesPointCache);
        TableSchema existingPointCache = TableReader.read(connection, "point_cache");
        if (!infoPointCache.equals(existingPointCache)) {
            return new SchemaCheckResult(false, "point_cache(com.zenvivan.data.local.PointCacheEntity).\n Expected:\n" + infoPointCache + "\n Found:\n" + existingPointCache);
        }
        Map<String, TableColumn> columnsWeatherSnapshot = new LinkedHashMap<>();
        // id is the primary key here but, unlike saved_locations, has no AUTOINCREMENT in its
        // create statement.
        columnsWeatherSnapshot.put("id", new TableColumn("id", "INTEGER", true, 1, null, 1));
        columnsWeatherSnapshot.put("locationName", new TableColumn("locationName", "TEXT", true, 0, null, 1));
        columnsWeatherSnapshot.put("latitude", new TableColumn("latitude", "REAL", true, 0, null, 1));
        columnsWeatherSnapshot.put("longitude", new TableColumn("longitude", "REAL", true, 0, null, 1));
        columnsWeatherSnapshot.put("temperature", new TableColumn("temperature", "INTEGER", true, 0, null, 1));
        columnsWeatherSnapshot.put("temperatureUnit", new TableColumn("temperatureUnit", "TEXT", true, 0, null, 1));
        columnsWeatherSnapshot.put("shortForecast", new TableColumn("shortForecast", "TEXT", true, 0, null, 1));
        // humidity and uvIndex are the only nullable columns of this table, as in its create
        // statement.
        columnsWeatherSnapshot.put("humidity", new TableColumn("humidity", "INTEGER", false, 0, null, 1));
        columnsWeatherSnapshot.put("windSpeed", new TableColumn("windSpeed", "TEXT", true, 0, null, 1));
        columnsWeatherSnapshot.put("windDirection", new TableColumn("windDirection", "TEXT", true, 0, null, 1));
        columnsWeatherSnapshot.put("uvIndex", new TableColumn("uvIndex", "INTEGER", false, 0, null, 1));
        columnsWeatherSnapshot.put("updatedAtEpochMs", new TableColumn("updatedAtEpochMs", "INTEGER", true, 0, null, 1));
        columnsWeatherSnapshot.put("isDaytime", new TableColumn("isDaytime", "INTEGER", true, 0, null, 1));
        LinkedHashSet fKeysWeatherSnapshot = new LinkedHashSet<>();
        LinkedHashSet indicesWeatherSnapshot = new LinkedHashSet<>();
        TableSchema infoWeatherSnapshot = new TableSchema("weather_snapshot", columnsWeatherSnapshot, fKeysWeatherSnapshot, indicesWeatherSnapshot);
        TableSchema existingWeatherSnapshot = TableReader.read(connection, "weather_snapshot");
        if (!infoWeatherSnapshot.equals(existingWeatherSnapshot)) {
            return new SchemaCheckResult(false, "weather_snapshot(com.zenvivan.data.local.WeatherSnapshotEntity).\n Expected:\n" + infoWeatherSnapshot + "\n Found:\n" + existingWeatherSnapshot);
        }
        // Reached only when all three tables match; the message is null on success.
        return new SchemaCheckResult(true, null);
    }
}
