/*
 * Implements UserDataDatabase for Room: an open delegate that creates, drops and validates the
 * watch_history and continue_list tables, an invalidation tracker over both tables, and lazily
 * built DAOs. Room runs the delegate on open. A new file goes through createAllTables. An older
 * file goes through onPreMigrate, the registered migration and onPostMigrate. Then
 * onValidateSchema compares the live schema with the expected one before onOpen starts change
 * tracking. The two table names recur in the create, drop, validate, tracker and clear code, so
 * each of these lists must change together.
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

@Suppress("UNCHECKED_CAST", "LocalVariableName", "ClassName", "RedundantVisibilityModifier", "ConstPropertyName")
internal class UserDataDatabase_Impl : UserDataDatabase() {
  /**
   * Each DAO is created on first access and then reused for the life of this database object, so
   * repeated watchHistoryDao() calls return the same instance.
   */
  private val _watchHistoryDao: Lazy<WatchHistoryDao> = lazy {
    WatchHistoryDao_Impl(this)
  }


  private val _continueListDao: Lazy<ContinueListDao> = lazy {
    ContinueListDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version 2 must equal the @Database version, and the first hash string is the same one
    // createAllTables writes into room_master_table.
    val _v: RoomOpenDelegate = object : RoomOpenDelegate(2, "c4b73d0f92914cc08136b8a46fa386bd", "1ae32bd0d00212d74cc82bbdc3fdb3fa") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The key pair (content_id, episode_id) identifies a row, so each episode of an item has
        // at most one history entry; content_type is not part of the key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `watch_history` (`content_id` INTEGER NOT NULL, `content_type` TEXT NOT NULL, `episode_id` INTEGER NOT NULL, `season_number` INTEGER NOT NULL, `episode_number` INTEGER NOT NULL, `title` TEXT NOT NULL, `position_ms` INTEGER NOT NULL, `duration_ms` INTEGER NOT NULL, `completed` INTEGER NOT NULL, `last_watched_at` INTEGER NOT NULL, PRIMARY KEY(`content_id`, `episode_id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_watch_history_last_watched_at` ON `watch_history` (`last_watched_at`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `continue_list` (`content_id` TEXT NOT NULL, `content_type` TEXT NOT NULL, `state` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`content_id`, `content_type`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_continue_list_state_updated_at` ON `continue_list` (`state`, `updated_at`)")
        // room_master_table stores the identity hash that Room reads on later opens to detect a
        // schema change.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c4b73d0f92914cc08136b8a46fa386bd')")
      }

      // Drops only the two entity tables; room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `watch_history`")
        connection.execSQL("DROP TABLE IF EXISTS `continue_list`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts change tracking on this connection so observers of watch_history and
        // continue_list are notified of writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table, reads the live one from the connection and
      // compares them. The first mismatch returns a failed result whose message shows both the
      // expected and the found schema. Only when both tables match is the result valid.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsWatchHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, SQL type, not-null flag, position in the primary key (0 when not in
        // it) and default value; content_id is key position 1 and episode_id is position 2.
        _columnsWatchHistory.put("content_id", TableInfo.Column("content_id", "INTEGER", true, 1, null, 1))
        _columnsWatchHistory.put("content_type", TableInfo.Column("content_type", "TEXT", true, 0, null, 1))
        _columnsWatchHistory.put("episode_id", TableInfo.Column("episode_id", "INTEGER", true, 2, null, 1))
        _columnsWatchHistory.put("season_number", TableInfo.Column("season_number", "INTEGER", true, 0, null, 1))
        _columnsWatchHistory.put("episode_number", TableInfo.Column("episode_number", "INTEGER", true, 0, null, 1))
        _columnsWatchHistory.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsWatchHistory.put("position_ms", TableInfo.Column("position_ms", "INTEGER", true, 0, null, 1))
        _columnsWatchHistory.put("duration_ms", TableInfo.Column("duration_ms", "INTEGER", true, 0, null, 1))
        _columnsWatchHistory.put("completed", TableInfo.Column("completed", "INTEGER", true, 0, null, 1))
        _columnsWatchHistory.put("last_watched_at", TableInfo.Column("last_watched_at", "INTEGER", true, 0, null, 1))
        val _foreignKeysWatchHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWatchHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        // A non-unique ascending index on last_watched_at; its name must match the CREATE INDEX
        // statement in createAllTables.
        _indicesWatchHistory.add(TableInfo.Index("index_watch_history_last_watched_at", false, listOf("last_watched_at"), listOf("ASC")))
        val _infoWatchHistory: TableInfo = TableInfo("watch_history", _columnsWatchHistory, _foreignKeysWatchHistory, _indicesWatchHistory)
        val _existingWatchHistory: TableInfo = TableInfo.read(connection, "watch_history")
        // TableInfo equality covers columns, foreign keys and indices, so a changed column type or
        // a missing index fails validation.
        if (!_infoWatchHistory.equals(_existingWatchHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |watch_history(com.dorvivik.core.network.cache.WatchHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoWatchHistory + """
              |
              | Found:
              |""".trimMargin() + _existingWatchHistory)
        }
        val _columnsContinueList: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsContinueList.put("content_id", TableInfo.Column("content_id", "TEXT", true, 1, null, 1))
        // Key positions 1 and 2 reproduce PRIMARY KEY(content_id, content_type) from both
        // createAllTables and MIGRATION_1_2.
        _columnsContinueList.put("content_type", TableInfo.Column("content_type", "TEXT", true, 2, null, 1))
        _columnsContinueList.put("state", TableInfo.Column("state", "TEXT", true, 0, null, 1))
        _columnsContinueList.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1))
        val _foreignKeysContinueList: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesContinueList: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index columns are listed in order (state, updated_at), matching both CREATE INDEX
        // statements.
        _indicesContinueList.add(TableInfo.Index("index_continue_list_state_updated_at", false, listOf("state", "updated_at"), listOf("ASC", "ASC")))
        val _infoContinueList: TableInfo = TableInfo("continue_list", _columnsContinueList, _foreignKeysContinueList, _indicesContinueList)
        val _existingContinueList: TableInfo = TableInfo.read(connection, "continue_list")
        if (!_infoContinueList.equals(_existingContinueList)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |continue_list(com.dorvivik.core.network.cache.ContinueListEntity).
              | Expected:
              |""".trimMargin() + _infoContinueList + """
              |
              | Found:
              |""".trimMargin() + _existingContinueList)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _v
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty: no shadow tables and no views are registered, so only the two named
    // tables are observed.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "watch_history", "continue_list")
  }

  public override fun clearAllTables() {
    // Deletes every row from both tables while keeping their schema; false states that no foreign
    // keys are involved, matching the empty foreign-key sets in validation.
    performClear(false, "watch_history", "continue_list")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConverters: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConverters.put(WatchHistoryDao::class, WatchHistoryDao_Impl.getRequiredConverters())
    _typeConverters.put(ContinueListDao::class, ContinueListDao_Impl.requiredConverters)
    return _typeConverters
  }

  /**
   * No auto-migrations are declared, so upgrades depend only on the migrations added to the
   * builder, here MIGRATION_1_2.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = mutableListOf()

  public override fun watchHistoryDao(): WatchHistoryDao = _watchHistoryDao.value

  public override fun continueListDao(): ContinueListDao = _continueListDao.value
}
