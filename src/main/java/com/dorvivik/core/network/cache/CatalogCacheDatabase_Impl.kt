/*
 * Defines the SQLite schema of the catalog cache and connects it to Room's open lifecycle. When a
 * connection opens, Room uses the delegate from createOpenDelegate. That delegate creates the
 * twelve cache tables plus room_master_table in a fresh file, drops FTS sync triggers before
 * migrations, checks each table's live shape against the expected columns, and starts invalidation
 * tracking. The same twelve table names appear in the create, drop, validate, tracker and clear
 * paths, so a table added or renamed must be changed in every one of them. Queries go through one
 * DAO instance, which is built lazily on first use.
 */
package com.dorvivik.core.network.cache

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Room's database base class for the catalog cache. The suppression covers overriding members that
 * Room keeps internal, and the unchecked casts in its plumbing.
 */
@Suppress(names = ["CANNOT_OVERRIDE_INVISIBLE_MEMBER", "UNCHECKED_CAST"])
class CatalogCacheDatabase_Impl : CatalogCacheDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls to catalogCacheDao still
   * build only one DAO, and every later call returns that same instance.
   */
  private val _catalogCacheDao: Lazy<CatalogCacheDao_Impl> = lazy {
    CatalogCacheDao_Impl(this)
  }

  /**
   * Builds the delegate Room calls while opening the database. The delegate is the only place
   * where the schema is created, dropped or verified.
   */
  public override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version Room compares with the on-disk version to decide
    // whether migrations run. The second string must equal the hash that createAllTables writes
    // into room_master_table, because Room compares the stored hash on open to detect a schema
    // that changed under the same version.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(18, "748291da8912c4e0c6da2a12c604abd0", "e509bd3b6ed67529236eff3222e1e917") {
      // Runs only for a database with no schema yet. Every statement uses IF NOT EXISTS, so a
      // table that is already present is left untouched rather than failing.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Only vodId, name, detailCached, cachedAt and tmdbCached are NOT NULL, so an insert must
        // supply those five and may leave the other 32 columns null. A second row with the same
        // vodId collides on the primary key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vod_cache` (`vodId` INTEGER NOT NULL, `name` TEXT NOT NULL, `streamIcon` TEXT, `rating5Based` REAL, `categoryId` TEXT, `containerExtension` TEXT, `genre` TEXT, `plot` TEXT, `cast` TEXT, `director` TEXT, `releaseDate` TEXT, `duration` TEXT, `durationSecs` INTEGER, `rating` TEXT, `backdropUrl` TEXT, `movieImage` TEXT, `tmdbId` TEXT, `added` INTEGER, `detailCached` INTEGER NOT NULL, `cachedAt` INTEGER NOT NULL, `tmdbLogoUrl` TEXT, `tmdbCast` TEXT, `tmdbDirector` TEXT, `tmdbCountry` TEXT, `tmdbCached` INTEGER NOT NULL, `nameNorm` TEXT, `castNorm` TEXT, `directorNorm` TEXT, `genreNorm` TEXT, `seccion` TEXT, `generosClas` TEXT, `anio` INTEGER, `tmdbReintentar` INTEGER, `tmdbIntentos` INTEGER, `claveTitulo` TEXT, `anioNombre` INTEGER, `generosBrutos` TEXT, PRIMARY KEY(`vodId`))")
        // Shares most columns with vod_cache but replaces the stream-specific fields with cover,
        // seasonsJson, episodesJson and contentUpdatedAt. The NOT NULL set is the same five
        // columns, keyed here by seriesId.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `series_cache` (`seriesId` INTEGER NOT NULL, `name` TEXT NOT NULL, `cover` TEXT, `genre` TEXT, `plot` TEXT, `cast` TEXT, `director` TEXT, `releaseDate` TEXT, `rating` TEXT, `rating5Based` REAL, `backdropUrl` TEXT, `categoryId` TEXT, `seasonsJson` TEXT, `episodesJson` TEXT, `added` INTEGER, `detailCached` INTEGER NOT NULL, `cachedAt` INTEGER NOT NULL, `tmdbId` TEXT, `tmdbLogoUrl` TEXT, `tmdbCast` TEXT, `tmdbDirector` TEXT, `tmdbCountry` TEXT, `tmdbCached` INTEGER NOT NULL, `contentUpdatedAt` INTEGER, `nameNorm` TEXT, `castNorm` TEXT, `directorNorm` TEXT, `genreNorm` TEXT, `seccion` TEXT, `generosClas` TEXT, `anio` INTEGER, `tmdbReintentar` INTEGER, `tmdbIntentos` INTEGER, `claveTitulo` TEXT, `anioNombre` INTEGER, `generosBrutos` TEXT, PRIMARY KEY(`seriesId`))")
        // A plain key/value table keyed by the text key. Writing an existing key conflicts on the
        // primary key rather than adding a second row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cache_progress` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`key`))")
        // Unlike vod_categories and series_categories, live categories carry a NOT NULL
        // serverOrder, so every insert must provide an ordering value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `live_categories` (`categoryId` TEXT NOT NULL, `name` TEXT NOT NULL, `serverOrder` INTEGER NOT NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`categoryId`))")
        // categoryId is NOT NULL but has no foreign key to live_categories. SQLite therefore
        // accepts a stream whose category row does not exist.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `live_streams` (`streamId` INTEGER NOT NULL, `name` TEXT NOT NULL, `streamIcon` TEXT, `categoryId` TEXT NOT NULL, `epgChannelId` TEXT, `num` INTEGER, `cachedAt` INTEGER NOT NULL, `nameNorm` TEXT, PRIMARY KEY(`streamId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vod_categories` (`categoryId` TEXT NOT NULL, `name` TEXT NOT NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`categoryId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `series_categories` (`categoryId` TEXT NOT NULL, `name` TEXT NOT NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`categoryId`))")
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after rows are
        // deleted. Programmes have no natural key, so duplicate channel/time rows are allowed.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `epg_programmes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channelId` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `category` TEXT, `startTimestamp` INTEGER NOT NULL, `endTimestamp` INTEGER NOT NULL, `cachedAt` INTEGER NOT NULL)")
        // Has exactly the same columns and types as epg_programmes, so rows can be copied between
        // the two tables column for column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `epg_programmes_nueva` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channelId` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `category` TEXT, `startTimestamp` INTEGER NOT NULL, `endTimestamp` INTEGER NOT NULL, `cachedAt` INTEGER NOT NULL)")
        // The three-column key means one row per contentId, contentType and episodeId combination.
        // For example, contentId 5 with episodeId 7 can hold separate rows for two different
        // contentType strings. episodeId is NOT NULL, so content without episodes still needs some
        // value there.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `playback_engine_pref` (`contentId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `episodeId` INTEGER NOT NULL, `decidedAtMs` INTEGER NOT NULL, `forceSoftwareDecoding` INTEGER NOT NULL, PRIMARY KEY(`contentId`, `contentType`, `episodeId`))")
        // seq grows with each insert and is never reused, so reading by seq returns changes in
        // insertion order. The pair tipo and id is not unique, so the same item may appear many
        // times.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cambios_catalogo` (`seq` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tipo` INTEGER NOT NULL, `id` INTEGER NOT NULL)")
        // One valor per integer id. Replacing a value means writing the same id again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `catalogo_epoca` (`id` INTEGER NOT NULL, `valor` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // room_master_table is Room's own bookkeeping table and is not part of the entity set
        // handled by dropAllTables, the tracker or clearAllTables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id keeps a single row, so rerunning creation overwrites
        // the stored hash instead of failing on the key.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '748291da8912c4e0c6da2a12c604abd0')")
      }

      // Drops the twelve entity tables in creation order. No table declares foreign keys, so the
      // order does not matter. room_master_table is not dropped here.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `vod_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `series_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `cache_progress`")
        connection.execSQL("DROP TABLE IF EXISTS `live_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `live_streams`")
        connection.execSQL("DROP TABLE IF EXISTS `vod_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `series_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `epg_programmes`")
        connection.execSQL("DROP TABLE IF EXISTS `epg_programmes_nueva`")
        connection.execSQL("DROP TABLE IF EXISTS `playback_engine_pref`")
        connection.execSQL("DROP TABLE IF EXISTS `cambios_catalogo`")
        connection.execSQL("DROP TABLE IF EXISTS `catalogo_epoca`")
      }

      // Nothing extra is needed after creation; the tables and master row are already written by
      // createAllTables.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on every open, after creation or migration.
      public override fun onOpen(connection: SQLiteConnection) {
        // Registers the twelve tracked tables with the connection, so writes to them can later be
        // reported to observers.
        internalInitInvalidationTracker(connection)
      }

      // No fix-ups run after migrations; correctness afterwards rests on onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Runs before any migration step.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes FTS synchronisation triggers so migrations can alter tables freely. This schema
        // creates no virtual tables.
        dropFtsSyncTriggers(connection)
      }

      // Compares each table's expected shape with what is actually on disk, in the same order as
      // createAllTables. It stops at the first mismatch, so a single call reports at most one
      // broken table.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Each Column gives the name, declared SQLite type, NOT NULL flag and position in the
        // primary key (0 means not part of the key). The LinkedHashMap keeps declaration order, so
        // the Expected text in the failure message lists columns as declared.
        val _columnsVodCache: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        // Position 1 marks vodId as the first and only primary key column, matching PRIMARY
        // KEY(`vodId`) in createAllTables.
        _columnsVodCache.put("vodId", TableInfo.Column("vodId", "INTEGER", true, 1, null, 1))
        _columnsVodCache.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsVodCache.put("streamIcon", TableInfo.Column("streamIcon", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("rating5Based", TableInfo.Column("rating5Based", "REAL", false, 0, null, 1))
        _columnsVodCache.put("categoryId", TableInfo.Column("categoryId", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("containerExtension", TableInfo.Column("containerExtension", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("genre", TableInfo.Column("genre", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("plot", TableInfo.Column("plot", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("cast", TableInfo.Column("cast", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("director", TableInfo.Column("director", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("releaseDate", TableInfo.Column("releaseDate", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("duration", TableInfo.Column("duration", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("durationSecs", TableInfo.Column("durationSecs", "INTEGER", false, 0, null, 1))
        _columnsVodCache.put("rating", TableInfo.Column("rating", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("backdropUrl", TableInfo.Column("backdropUrl", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("movieImage", TableInfo.Column("movieImage", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("tmdbId", TableInfo.Column("tmdbId", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("added", TableInfo.Column("added", "INTEGER", false, 0, null, 1))
        // Flags here must match the DDL exactly. Expecting true for a column that is nullable on
        // disk counts as a mismatch.
        _columnsVodCache.put("detailCached", TableInfo.Column("detailCached", "INTEGER", true, 0, null, 1))
        _columnsVodCache.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null, 1))
        _columnsVodCache.put("tmdbLogoUrl", TableInfo.Column("tmdbLogoUrl", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("tmdbCast", TableInfo.Column("tmdbCast", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("tmdbDirector", TableInfo.Column("tmdbDirector", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("tmdbCountry", TableInfo.Column("tmdbCountry", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("tmdbCached", TableInfo.Column("tmdbCached", "INTEGER", true, 0, null, 1))
        _columnsVodCache.put("nameNorm", TableInfo.Column("nameNorm", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("castNorm", TableInfo.Column("castNorm", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("directorNorm", TableInfo.Column("directorNorm", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("genreNorm", TableInfo.Column("genreNorm", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("seccion", TableInfo.Column("seccion", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("generosClas", TableInfo.Column("generosClas", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("anio", TableInfo.Column("anio", "INTEGER", false, 0, null, 1))
        _columnsVodCache.put("tmdbReintentar", TableInfo.Column("tmdbReintentar", "INTEGER", false, 0, null, 1))
        _columnsVodCache.put("tmdbIntentos", TableInfo.Column("tmdbIntentos", "INTEGER", false, 0, null, 1))
        _columnsVodCache.put("claveTitulo", TableInfo.Column("claveTitulo", "TEXT", false, 0, null, 1))
        _columnsVodCache.put("anioNombre", TableInfo.Column("anioNombre", "INTEGER", false, 0, null, 1))
        _columnsVodCache.put("generosBrutos", TableInfo.Column("generosBrutos", "TEXT", false, 0, null, 1))
        // Empty foreign-key and index sets: the table is expected to declare neither.
        val _foreignKeysVodCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesVodCache: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoVodCache: TableInfo = TableInfo("vod_cache", _columnsVodCache, _foreignKeysVodCache, _indicesVodCache)
        // Reads the live column, key and index layout of vod_cache from the open connection.
        val _existingVodCache: TableInfo = TableInfo.read(connection, "vod_cache")
        // Example: a file whose vod_cache lacks generosBrutos reads back 36 columns against the 37
        // expected, so the two TableInfo values differ and the method returns here. series_cache
        // and the later tables are not checked in that call.
        if (_infoVodCache != _existingVodCache) {
          // The failure text names the table and its entity class, then prints the expected and
          // found layouts, which helps spot the column that differs.
          return RoomOpenDelegate.ValidationResult(false, "vod_cache(com.dorvivik.core.network.cache.VodCacheEntity).\n" + " Expected:\n" + _infoVodCache + "\n" + " Found:\n" + _existingVodCache)
        }
        // Same pattern for series_cache, with 36 expected columns keyed by seriesId.
        val _columnsSeriesCache: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsSeriesCache.put("seriesId", TableInfo.Column("seriesId", "INTEGER", true, 1, null, 1))
        _columnsSeriesCache.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsSeriesCache.put("cover", TableInfo.Column("cover", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("genre", TableInfo.Column("genre", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("plot", TableInfo.Column("plot", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("cast", TableInfo.Column("cast", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("director", TableInfo.Column("director", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("releaseDate", TableInfo.Column("releaseDate", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("rating", TableInfo.Column("rating", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("rating5Based", TableInfo.Column("rating5Based", "REAL", false, 0, null, 1))
        _columnsSeriesCache.put("backdropUrl", TableInfo.Column("backdropUrl", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("categoryId", TableInfo.Column("categoryId", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("seasonsJson", TableInfo.Column("seasonsJson", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("episodesJson", TableInfo.Column("episodesJson", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("added", TableInfo.Column("added", "INTEGER", false, 0, null, 1))
        _columnsSeriesCache.put("detailCached", TableInfo.Column("detailCached", "INTEGER", true, 0, null, 1))
        _columnsSeriesCache.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null, 1))
        _columnsSeriesCache.put("tmdbId", TableInfo.Column("tmdbId", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("tmdbLogoUrl", TableInfo.Column("tmdbLogoUrl", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("tmdbCast", TableInfo.Column("tmdbCast", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("tmdbDirector", TableInfo.Column("tmdbDirector", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("tmdbCountry", TableInfo.Column("tmdbCountry", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("tmdbCached", TableInfo.Column("tmdbCached", "INTEGER", true, 0, null, 1))
        _columnsSeriesCache.put("contentUpdatedAt", TableInfo.Column("contentUpdatedAt", "INTEGER", false, 0, null, 1))
        _columnsSeriesCache.put("nameNorm", TableInfo.Column("nameNorm", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("castNorm", TableInfo.Column("castNorm", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("directorNorm", TableInfo.Column("directorNorm", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("genreNorm", TableInfo.Column("genreNorm", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("seccion", TableInfo.Column("seccion", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("generosClas", TableInfo.Column("generosClas", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("anio", TableInfo.Column("anio", "INTEGER", false, 0, null, 1))
        _columnsSeriesCache.put("tmdbReintentar", TableInfo.Column("tmdbReintentar", "INTEGER", false, 0, null, 1))
        _columnsSeriesCache.put("tmdbIntentos", TableInfo.Column("tmdbIntentos", "INTEGER", false, 0, null, 1))
        _columnsSeriesCache.put("claveTitulo", TableInfo.Column("claveTitulo", "TEXT", false, 0, null, 1))
        _columnsSeriesCache.put("anioNombre", TableInfo.Column("anioNombre", "INTEGER", false, 0, null, 1))
        _columnsSeriesCache.put("generosBrutos", TableInfo.Column("generosBrutos", "TEXT", false, 0, null, 1))
        val _foreignKeysSeriesCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesSeriesCache: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoSeriesCache: TableInfo = TableInfo("series_cache", _columnsSeriesCache, _foreignKeysSeriesCache, _indicesSeriesCache)
        val _existingSeriesCache: TableInfo = TableInfo.read(connection, "series_cache")
        // A mismatch stops validation at this table; a match moves on to cache_progress.
        if (_infoSeriesCache != _existingSeriesCache) {
          return RoomOpenDelegate.ValidationResult(false, "series_cache(com.dorvivik.core.network.cache.SeriesCacheEntity).\n" + " Expected:\n" + _infoSeriesCache + "\n" + " Found:\n" + _existingSeriesCache)
        }
        // The three cache_progress columns are all NOT NULL, with key as the sole primary key.
        val _columnsCacheProgress: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsCacheProgress.put("key", TableInfo.Column("key", "TEXT", true, 1, null, 1))
        _columnsCacheProgress.put("value", TableInfo.Column("value", "TEXT", true, 0, null, 1))
        _columnsCacheProgress.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysCacheProgress: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesCacheProgress: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoCacheProgress: TableInfo = TableInfo("cache_progress", _columnsCacheProgress, _foreignKeysCacheProgress, _indicesCacheProgress)
        val _existingCacheProgress: TableInfo = TableInfo.read(connection, "cache_progress")
        // Reports cache_progress as broken and skips every table after it.
        if (_infoCacheProgress != _existingCacheProgress) {
          return RoomOpenDelegate.ValidationResult(false, "cache_progress(com.dorvivik.core.network.cache.CacheProgressEntity).\n" + " Expected:\n" + _infoCacheProgress + "\n" + " Found:\n" + _existingCacheProgress)
        }
        // serverOrder must be NOT NULL here as well, mirroring the live_categories DDL.
        val _columnsLiveCategories: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsLiveCategories.put("categoryId", TableInfo.Column("categoryId", "TEXT", true, 1, null, 1))
        _columnsLiveCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsLiveCategories.put("serverOrder", TableInfo.Column("serverOrder", "INTEGER", true, 0, null, 1))
        _columnsLiveCategories.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysLiveCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesLiveCategories: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoLiveCategories: TableInfo = TableInfo("live_categories", _columnsLiveCategories, _foreignKeysLiveCategories, _indicesLiveCategories)
        val _existingLiveCategories: TableInfo = TableInfo.read(connection, "live_categories")
        if (_infoLiveCategories != _existingLiveCategories) {
          return RoomOpenDelegate.ValidationResult(false, "live_categories(com.dorvivik.core.network.cache.LiveCategoryEntity).\n" + " Expected:\n" + _infoLiveCategories + "\n" + " Found:\n" + _existingLiveCategories)
        }
        // categoryId is expected NOT NULL for live streams, unlike the nullable categoryId in
        // vod_cache and series_cache.
        val _columnsLiveStreams: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsLiveStreams.put("streamId", TableInfo.Column("streamId", "INTEGER", true, 1, null, 1))
        _columnsLiveStreams.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsLiveStreams.put("streamIcon", TableInfo.Column("streamIcon", "TEXT", false, 0, null, 1))
        _columnsLiveStreams.put("categoryId", TableInfo.Column("categoryId", "TEXT", true, 0, null, 1))
        _columnsLiveStreams.put("epgChannelId", TableInfo.Column("epgChannelId", "TEXT", false, 0, null, 1))
        _columnsLiveStreams.put("num", TableInfo.Column("num", "INTEGER", false, 0, null, 1))
        _columnsLiveStreams.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null, 1))
        _columnsLiveStreams.put("nameNorm", TableInfo.Column("nameNorm", "TEXT", false, 0, null, 1))
        val _foreignKeysLiveStreams: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesLiveStreams: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoLiveStreams: TableInfo = TableInfo("live_streams", _columnsLiveStreams, _foreignKeysLiveStreams, _indicesLiveStreams)
        val _existingLiveStreams: TableInfo = TableInfo.read(connection, "live_streams")
        // Reports live_streams as broken and skips every table after it.
        if (_infoLiveStreams != _existingLiveStreams) {
          return RoomOpenDelegate.ValidationResult(false, "live_streams(com.dorvivik.core.network.cache.LiveStreamEntity).\n" + " Expected:\n" + _infoLiveStreams + "\n" + " Found:\n" + _existingLiveStreams)
        }
        // VOD and series category tables share the same three-column shape and are validated one
        // after the other.
        val _columnsVodCategories: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsVodCategories.put("categoryId", TableInfo.Column("categoryId", "TEXT", true, 1, null, 1))
        _columnsVodCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsVodCategories.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysVodCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesVodCategories: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoVodCategories: TableInfo = TableInfo("vod_categories", _columnsVodCategories, _foreignKeysVodCategories, _indicesVodCategories)
        val _existingVodCategories: TableInfo = TableInfo.read(connection, "vod_categories")
        if (_infoVodCategories != _existingVodCategories) {
          return RoomOpenDelegate.ValidationResult(false, "vod_categories(com.dorvivik.core.network.cache.VodCategoryEntity).\n" + " Expected:\n" + _infoVodCategories + "\n" + " Found:\n" + _existingVodCategories)
        }
        // Checked exactly like vod_categories, against series_categories.
        val _columnsSeriesCategories: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsSeriesCategories.put("categoryId", TableInfo.Column("categoryId", "TEXT", true, 1, null, 1))
        _columnsSeriesCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsSeriesCategories.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysSeriesCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesSeriesCategories: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoSeriesCategories: TableInfo = TableInfo("series_categories", _columnsSeriesCategories, _foreignKeysSeriesCategories, _indicesSeriesCategories)
        val _existingSeriesCategories: TableInfo = TableInfo.read(connection, "series_categories")
        if (_infoSeriesCategories != _existingSeriesCategories) {
          return RoomOpenDelegate.ValidationResult(false, "series_categories(com.dorvivik.core.network.cache.SeriesCategoryEntity).\n" + " Expected:\n" + _infoSeriesCategories + "\n" + " Found:\n" + _existingSeriesCategories)
        }
        // Column info records id only as primary key position 1; the AUTOINCREMENT keyword is not
        // part of this comparison.
        val _columnsEpgProgrammes: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsEpgProgrammes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsEpgProgrammes.put("channelId", TableInfo.Column("channelId", "TEXT", true, 0, null, 1))
        _columnsEpgProgrammes.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsEpgProgrammes.put("description", TableInfo.Column("description", "TEXT", false, 0, null, 1))
        _columnsEpgProgrammes.put("category", TableInfo.Column("category", "TEXT", false, 0, null, 1))
        _columnsEpgProgrammes.put("startTimestamp", TableInfo.Column("startTimestamp", "INTEGER", true, 0, null, 1))
        _columnsEpgProgrammes.put("endTimestamp", TableInfo.Column("endTimestamp", "INTEGER", true, 0, null, 1))
        _columnsEpgProgrammes.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysEpgProgrammes: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesEpgProgrammes: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoEpgProgrammes: TableInfo = TableInfo("epg_programmes", _columnsEpgProgrammes, _foreignKeysEpgProgrammes, _indicesEpgProgrammes)
        val _existingEpgProgrammes: TableInfo = TableInfo.read(connection, "epg_programmes")
        // Reports epg_programmes as broken and skips every table after it.
        if (_infoEpgProgrammes != _existingEpgProgrammes) {
          return RoomOpenDelegate.ValidationResult(false, "epg_programmes(com.dorvivik.core.network.cache.EpgProgrammeEntity).\n" + " Expected:\n" + _infoEpgProgrammes + "\n" + " Found:\n" + _existingEpgProgrammes)
        }
        // Validated separately from epg_programmes even though the columns match, so a drift in
        // either table is reported under its own name.
        val _columnsEpgProgrammesNueva: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsEpgProgrammesNueva.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsEpgProgrammesNueva.put("channelId", TableInfo.Column("channelId", "TEXT", true, 0, null, 1))
        _columnsEpgProgrammesNueva.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsEpgProgrammesNueva.put("description", TableInfo.Column("description", "TEXT", false, 0, null, 1))
        _columnsEpgProgrammesNueva.put("category", TableInfo.Column("category", "TEXT", false, 0, null, 1))
        _columnsEpgProgrammesNueva.put("startTimestamp", TableInfo.Column("startTimestamp", "INTEGER", true, 0, null, 1))
        _columnsEpgProgrammesNueva.put("endTimestamp", TableInfo.Column("endTimestamp", "INTEGER", true, 0, null, 1))
        _columnsEpgProgrammesNueva.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysEpgProgrammesNueva: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesEpgProgrammesNueva: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoEpgProgrammesNueva: TableInfo = TableInfo("epg_programmes_nueva", _columnsEpgProgrammesNueva, _foreignKeysEpgProgrammesNueva, _indicesEpgProgrammesNueva)
        val _existingEpgProgrammesNueva: TableInfo = TableInfo.read(connection, "epg_programmes_nueva")
        // Reports epg_programmes_nueva as broken and skips every table after it.
        if (_infoEpgProgrammesNueva != _existingEpgProgrammesNueva) {
          return RoomOpenDelegate.ValidationResult(false, "epg_programmes_nueva(com.dorvivik.core.network.cache.EpgProgrammeNuevaEntity).\n" + " Expected:\n" + _infoEpgProgrammesNueva + "\n" + " Found:\n" + _existingEpgProgrammesNueva)
        }
        // Positions 1, 2 and 3 must follow the order of PRIMARY KEY(`contentId`, `contentType`,
        // `episodeId`). Listing the same columns in another key order would fail the comparison.
        val _columnsPlaybackEnginePref: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsPlaybackEnginePref.put("contentId", TableInfo.Column("contentId", "INTEGER", true, 1, null, 1))
        _columnsPlaybackEnginePref.put("contentType", TableInfo.Column("contentType", "TEXT", true, 2, null, 1))
        _columnsPlaybackEnginePref.put("episodeId", TableInfo.Column("episodeId", "INTEGER", true, 3, null, 1))
        // Columns after the key use position 0, meaning they are outside the primary key.
        _columnsPlaybackEnginePref.put("decidedAtMs", TableInfo.Column("decidedAtMs", "INTEGER", true, 0, null, 1))
        _columnsPlaybackEnginePref.put("forceSoftwareDecoding", TableInfo.Column("forceSoftwareDecoding", "INTEGER", true, 0, null, 1))
        val _foreignKeysPlaybackEnginePref: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesPlaybackEnginePref: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoPlaybackEnginePref: TableInfo = TableInfo("playback_engine_pref", _columnsPlaybackEnginePref, _foreignKeysPlaybackEnginePref, _indicesPlaybackEnginePref)
        val _existingPlaybackEnginePref: TableInfo = TableInfo.read(connection, "playback_engine_pref")
        if (_infoPlaybackEnginePref != _existingPlaybackEnginePref) {
          return RoomOpenDelegate.ValidationResult(false, "playback_engine_pref(com.dorvivik.core.network.cache.PlaybackEnginePrefEntity).\n" + " Expected:\n" + _infoPlaybackEnginePref + "\n" + " Found:\n" + _existingPlaybackEnginePref)
        }
        // seq is the sole key. tipo and id are plain NOT NULL integers with no uniqueness
        // expected.
        val _columnsCambiosCatalogo: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsCambiosCatalogo.put("seq", TableInfo.Column("seq", "INTEGER", true, 1, null, 1))
        _columnsCambiosCatalogo.put("tipo", TableInfo.Column("tipo", "INTEGER", true, 0, null, 1))
        _columnsCambiosCatalogo.put("id", TableInfo.Column("id", "INTEGER", true, 0, null, 1))
        val _foreignKeysCambiosCatalogo: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesCambiosCatalogo: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoCambiosCatalogo: TableInfo = TableInfo("cambios_catalogo", _columnsCambiosCatalogo, _foreignKeysCambiosCatalogo, _indicesCambiosCatalogo)
        val _existingCambiosCatalogo: TableInfo = TableInfo.read(connection, "cambios_catalogo")
        // Reports cambios_catalogo as broken and skips catalogo_epoca.
        if (_infoCambiosCatalogo != _existingCambiosCatalogo) {
          return RoomOpenDelegate.ValidationResult(false, "cambios_catalogo(com.dorvivik.core.network.cache.CambioDelCatalogo).\n" + " Expected:\n" + _infoCambiosCatalogo + "\n" + " Found:\n" + _existingCambiosCatalogo)
        }
        // The last table checked. Reaching this point means the eleven tables before it matched.
        val _columnsCatalogoEpoca: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsCatalogoEpoca.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsCatalogoEpoca.put("valor", TableInfo.Column("valor", "INTEGER", true, 0, null, 1))
        val _foreignKeysCatalogoEpoca: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesCatalogoEpoca: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoCatalogoEpoca: TableInfo = TableInfo("catalogo_epoca", _columnsCatalogoEpoca, _foreignKeysCatalogoEpoca, _indicesCatalogoEpoca)
        val _existingCatalogoEpoca: TableInfo = TableInfo.read(connection, "catalogo_epoca")
        if (_infoCatalogoEpoca != _existingCatalogoEpoca) {
          return RoomOpenDelegate.ValidationResult(false, "catalogo_epoca(com.dorvivik.core.network.cache.EpocaDelCatalogo).\n" + " Expected:\n" + _infoCatalogoEpoca + "\n" + " Found:\n" + _existingCatalogoEpoca)
        }
        // All twelve tables matched, so the open proceeds with no message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Lists every table whose changes observers can follow.
   */
  public override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf<String, String>()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf<String, Set<String>>()
    // Table names here must match the DDL exactly. A table missing from this list would never
    // trigger invalidation for its observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "vod_cache", "series_cache", "cache_progress", "live_categories", "live_streams", "vod_categories", "series_categories", "epg_programmes", "epg_programmes_nueva", "playback_engine_pref", "cambios_catalogo", "catalogo_epoca")
  }

  /**
   * Deletes the rows of all twelve tables while keeping the tables themselves and
   * room_master_table.
   */
  public override fun clearAllTables() {
    // Passes false for foreign keys, consistent with the empty foreign-key sets in
    // onValidateSchema, so no constraint checks need deferring during the delete.
    super@CatalogCacheDatabase_Impl.performClear(false, "vod_cache", "series_cache", "cache_progress", "live_categories", "live_streams", "vod_categories", "series_categories", "epg_programmes", "epg_programmes_nueva", "playback_engine_pref", "cambios_catalogo", "catalogo_epoca")
  }

  /**
   * Tells Room which type converters the DAO needs, so it can confirm they were supplied when the
   * database was built.
   */
  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = LinkedHashMap<KClass<*>, List<KClass<*>>>()
    // A single entry: the DAO interface mapped to the converter list its implementation reports.
    _typeConvertersMap.put(CatalogCacheDao::class, CatalogCacheDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration spec classes are required, so the set stays empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf<KClass<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations are declared; the returned list is always empty, whatever specs are passed
   * in.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Forces the lazy field on first call. Every later call returns the same DAO bound to this
   * database.
   */
  public override fun catalogCacheDao(): CatalogCacheDao = _catalogCacheDao.value
}
