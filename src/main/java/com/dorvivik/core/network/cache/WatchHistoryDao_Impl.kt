/*
 * Stores and reads playback progress for titles and episodes in the watch_history SQLite table
 * through Room. Each suspend method runs its SQL through performSuspending on the database passed
 * to the constructor: reads ask for a read-only connection with no transaction, while writes ask
 * for a writable one inside a transaction. Rows go in through one shared insert adapter, which
 * binds an entity's ten fields to positional parameters. Most queries turn rows back into entities
 * by looking up column indexes by name and reading them in the same field order. Each method that
 * prepares its own statement closes it in a finally block, so no statement outlives its call, and
 * observeChanges is the only member that returns a Flow rather than a single result.
 */
package com.dorvivik.core.network.cache

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("ClassName", "REDUNDANT_PROJECTION", "NAME_SHADOWING", "TOPLEVEL_TYPEALIASES_ONLY", "UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
class WatchHistoryDao_Impl(
  private val __db: RoomDatabase,
) : WatchHistoryDao {
  /**
   * Only upsert uses this adapter. Its SQL uses INSERT OR REPLACE, so a new entity whose key
   * clashes with an existing row replaces that row instead of failing. Which columns form that key
   * is set by the table's definition, not here.
   */
  private val __insertAdapterOfWatchHistoryEntity: EntityInsertAdapter<WatchHistoryEntity> = object : EntityInsertAdapter<WatchHistoryEntity>() {
    // Lists all ten columns explicitly, in the same order as the placeholders that bind fills, so
    // reordering one side without the other stores values in the wrong columns.
    override fun createQuery(): String = """
        |INSERT OR REPLACE INTO `watch_history` (`content_id`,`content_type`,`episode_id`,`season_number`,`episode_number`,`title`,`position_ms`,`duration_ms`,`completed`,`last_watched_at`) VALUES (?,?,?,?,?,?,?,?,?,?)
        """.trimMargin()

    // Parameter indexes are 1-based and must match the column list above: index 1 is content_id
    // and index 10 is last_watched_at. Int fields are widened to Long because the statement binds
    // integers only as 64-bit values.
    override fun bind(statement: SQLiteStatement, entity: WatchHistoryEntity) {
      statement.bindLong(1, entity.contentId.toLong())
      statement.bindText(2, entity.contentType)
      statement.bindLong(3, entity.episodeId.toLong())
      statement.bindLong(4, entity.seasonNumber.toLong())
      statement.bindLong(5, entity.episodeNumber.toLong())
      statement.bindText(6, entity.title)
      statement.bindLong(7, entity.positionMs)
      statement.bindLong(8, entity.durationMs)
      // SQLite has no boolean column type, so completed is stored as 1 or 0. Every read path turns
      // it back with != 0, so any non-zero stored value reads as true.
      val _tmp: Int = if (entity.completed) 1 else 0
      statement.bindLong(9, _tmp.toLong())
      statement.bindLong(10, entity.lastWatchedAt)
    }
  }

  /**
   * Runs the insert inside a write transaction. Calling it twice with the same key leaves one row
   * holding the second call's values.
   */
  override suspend fun upsert(entity: WatchHistoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWatchHistoryEntity.insert(_connection, entity)
  }

  /**
   * Looks up one episode's row by the pair of content and episode ids, with no content_type
   * condition, so a row of any type with matching ids can be returned. Returns null when nothing
   * matches.
   */
  override suspend fun getEpisodeProgress(contentId: Int, episodeId: Int): WatchHistoryEntity? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM watch_history WHERE content_id = ? AND episode_id = ? LIMIT 1")
    try {
      _stmt.bindLong(1, contentId.toLong())
      _stmt.bindLong(2, episodeId.toLong())
      // Resolves each column's position from its name once, before stepping, so the reads below do
      // not depend on the table's column order. A missing column makes this throw rather than
      // return a partial entity.
      val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "content_id")
      val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
      val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
      val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "season_number")
      val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episode_number")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "position_ms")
      val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
      val _columnIndexOfCompleted: Int = getColumnIndexOrThrow(_stmt, "completed")
      val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "last_watched_at")
      val _result: WatchHistoryEntity?
      if (_stmt.step()) {
        // Arguments follow the entity's constructor order. Integer columns come back as Long and
        // are narrowed with toInt, which keeps only the low 32 bits, so a stored value above
        // Int.MAX_VALUE would read back as a different number.
        _result = WatchHistoryEntity(_stmt.getLong(_columnIndexOfContentId).toInt(), _stmt.getText(_columnIndexOfContentType), _stmt.getLong(_columnIndexOfEpisodeId).toInt(), _stmt.getLong(_columnIndexOfSeasonNumber).toInt(), _stmt.getLong(_columnIndexOfEpisodeNumber).toInt(), _stmt.getText(_columnIndexOfTitle), _stmt.getLong(_columnIndexOfPositionMs), _stmt.getLong(_columnIndexOfDurationMs), _stmt.getLong(_columnIndexOfCompleted).toInt() != 0, _stmt.getLong(_columnIndexOfLastWatchedAt))
      } else {
        _result = null
      }
      _result
    } finally {
      // Runs even when binding or reading throws, so the prepared statement is released on every
      // path.
      _stmt.close()
    }
  }

  /**
   * Works like getEpisodeProgress but is keyed on content_id alone and limited to rows whose
   * content_type is the literal 'vod'. With LIMIT 1 and no ORDER BY, if several rows matched,
   * SQLite decides which one comes back.
   */
  override suspend fun getVodProgress(contentId: Int): WatchHistoryEntity? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM watch_history WHERE content_id = ? AND content_type = 'vod' LIMIT 1")
    try {
      _stmt.bindLong(1, contentId.toLong())
      val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "content_id")
      val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
      val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
      val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "season_number")
      val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episode_number")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "position_ms")
      val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
      val _columnIndexOfCompleted: Int = getColumnIndexOrThrow(_stmt, "completed")
      val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "last_watched_at")
      val _result: WatchHistoryEntity?
      if (_stmt.step()) {
        _result = WatchHistoryEntity(_stmt.getLong(_columnIndexOfContentId).toInt(), _stmt.getText(_columnIndexOfContentType), _stmt.getLong(_columnIndexOfEpisodeId).toInt(), _stmt.getLong(_columnIndexOfSeasonNumber).toInt(), _stmt.getLong(_columnIndexOfEpisodeNumber).toInt(), _stmt.getText(_columnIndexOfTitle), _stmt.getLong(_columnIndexOfPositionMs), _stmt.getLong(_columnIndexOfDurationMs), _stmt.getLong(_columnIndexOfCompleted).toInt() != 0, _stmt.getLong(_columnIndexOfLastWatchedAt))
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns every stored row for one series, sorted by season and then episode: rows for S2E1,
   * S1E3 and S1E1 come back as S1E1, S1E3, S2E1. An unknown id gives an empty list.
   */
  override suspend fun getSeriesProgress(seriesId: Int): List<WatchHistoryEntity> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM watch_history WHERE content_id = ? AND content_type = 'series' ORDER BY season_number, episode_number")
    try {
      _stmt.bindLong(1, seriesId.toLong())
      val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "content_id")
      val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
      val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
      val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "season_number")
      val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episode_number")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "position_ms")
      val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
      val _columnIndexOfCompleted: Int = getColumnIndexOrThrow(_stmt, "completed")
      val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "last_watched_at")
      val _result: MutableList<WatchHistoryEntity> = ArrayList<WatchHistoryEntity>()
      while (_stmt.step()) {
        val _item: WatchHistoryEntity
        _item = WatchHistoryEntity(_stmt.getLong(_columnIndexOfContentId).toInt(), _stmt.getText(_columnIndexOfContentType), _stmt.getLong(_columnIndexOfEpisodeId).toInt(), _stmt.getLong(_columnIndexOfSeasonNumber).toInt(), _stmt.getLong(_columnIndexOfEpisodeNumber).toInt(), _stmt.getText(_columnIndexOfTitle), _stmt.getLong(_columnIndexOfPositionMs), _stmt.getLong(_columnIndexOfDurationMs), _stmt.getLong(_columnIndexOfCompleted).toInt() != 0, _stmt.getLong(_columnIndexOfLastWatchedAt))
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Picks at most 20 rows across all content types that are started but not finished. Completed
   * must be 0 and position_ms above 0, so a row saved at position 0 never appears. The newest
   * last_watched_at comes first.
   */
  override suspend fun getContinueWatching(): List<WatchHistoryEntity> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM watch_history WHERE completed = 0 AND position_ms > 0 ORDER BY last_watched_at DESC LIMIT 20")
    try {
      val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "content_id")
      val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
      val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
      val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "season_number")
      val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episode_number")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "position_ms")
      val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
      val _columnIndexOfCompleted: Int = getColumnIndexOrThrow(_stmt, "completed")
      val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "last_watched_at")
      val _result: MutableList<WatchHistoryEntity> = ArrayList<WatchHistoryEntity>()
      while (_stmt.step()) {
        val _item: WatchHistoryEntity
        _item = WatchHistoryEntity(_stmt.getLong(_columnIndexOfContentId).toInt(), _stmt.getText(_columnIndexOfContentType), _stmt.getLong(_columnIndexOfEpisodeId).toInt(), _stmt.getLong(_columnIndexOfSeasonNumber).toInt(), _stmt.getLong(_columnIndexOfEpisodeNumber).toInt(), _stmt.getText(_columnIndexOfTitle), _stmt.getLong(_columnIndexOfPositionMs), _stmt.getLong(_columnIndexOfDurationMs), _stmt.getLong(_columnIndexOfCompleted).toInt() != 0, _stmt.getLong(_columnIndexOfLastWatchedAt))
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Works like getContinueWatching but is limited to one content_type and has no row limit, so the
   * list grows with the history.
   */
  override suspend fun getUnfinished(contentType: String): List<WatchHistoryEntity> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM watch_history WHERE content_type = ? AND completed = 0 AND position_ms > 0 ORDER BY last_watched_at DESC")
    try {
      _stmt.bindText(1, contentType)
      val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "content_id")
      val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
      val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
      val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "season_number")
      val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episode_number")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "position_ms")
      val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
      val _columnIndexOfCompleted: Int = getColumnIndexOrThrow(_stmt, "completed")
      val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "last_watched_at")
      val _result: MutableList<WatchHistoryEntity> = ArrayList<WatchHistoryEntity>()
      while (_stmt.step()) {
        val _item: WatchHistoryEntity
        _item = WatchHistoryEntity(_stmt.getLong(_columnIndexOfContentId).toInt(), _stmt.getText(_columnIndexOfContentType), _stmt.getLong(_columnIndexOfEpisodeId).toInt(), _stmt.getLong(_columnIndexOfSeasonNumber).toInt(), _stmt.getLong(_columnIndexOfEpisodeNumber).toInt(), _stmt.getText(_columnIndexOfTitle), _stmt.getLong(_columnIndexOfPositionMs), _stmt.getLong(_columnIndexOfDurationMs), _stmt.getLong(_columnIndexOfCompleted).toInt() != 0, _stmt.getLong(_columnIndexOfLastWatchedAt))
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Chooses the series row with the largest last_watched_at, whatever its completed flag. With
   * timestamp 500 on S1E2 and 900 on S1E1, it returns S1E1. Returns null when the series has no
   * rows.
   */
  override suspend fun getLastWatchedEpisode(seriesId: Int): WatchHistoryEntity? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM watch_history WHERE content_id = ? AND content_type = 'series' ORDER BY last_watched_at DESC LIMIT 1")
    try {
      _stmt.bindLong(1, seriesId.toLong())
      val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "content_id")
      val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
      val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
      val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "season_number")
      val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episode_number")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "position_ms")
      val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
      val _columnIndexOfCompleted: Int = getColumnIndexOrThrow(_stmt, "completed")
      val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "last_watched_at")
      val _result: WatchHistoryEntity?
      if (_stmt.step()) {
        _result = WatchHistoryEntity(_stmt.getLong(_columnIndexOfContentId).toInt(), _stmt.getText(_columnIndexOfContentType), _stmt.getLong(_columnIndexOfEpisodeId).toInt(), _stmt.getLong(_columnIndexOfSeasonNumber).toInt(), _stmt.getLong(_columnIndexOfEpisodeNumber).toInt(), _stmt.getText(_columnIndexOfTitle), _stmt.getLong(_columnIndexOfPositionMs), _stmt.getLong(_columnIndexOfDurationMs), _stmt.getLong(_columnIndexOfCompleted).toInt() != 0, _stmt.getLong(_columnIndexOfLastWatchedAt))
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Filters on content_id and completed only and has no DISTINCT, so the list holds one entry per
   * matching row, in whatever order SQLite produces.
   */
  override suspend fun getCompletedEpisodeIds(seriesId: Int): List<Int> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT episode_id FROM watch_history WHERE content_id = ? AND completed = 1")
    try {
      _stmt.bindLong(1, seriesId.toLong())
      val _result: MutableList<Int> = ArrayList<Int>()
      while (_stmt.step()) {
        val _item: Int
        // The query selects a single column, so index 0 is episode_id.
        _item = _stmt.getLong(0).toInt()
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * DISTINCT reduces a content id to one entry even when several of its rows are completed: three
   * finished episodes of one series give one id.
   */
  override suspend fun getCompletedContentIds(contentType: String): List<Int> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT DISTINCT content_id FROM watch_history WHERE completed = 1 AND content_type = ?")
    try {
      _stmt.bindText(1, contentType)
      val _result: MutableList<Int> = ArrayList<Int>()
      while (_stmt.step()) {
        val _item: Int
        _item = _stmt.getLong(0).toInt()
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns all rows for one content id and type, completed ones included, with no ordering or
   * limit.
   */
  override suspend fun deContenido(contentId: Int, contentType: String): List<WatchHistoryEntity> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM watch_history WHERE content_id = ? AND content_type = ?")
    try {
      _stmt.bindLong(1, contentId.toLong())
      _stmt.bindText(2, contentType)
      val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "content_id")
      val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
      val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
      val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "season_number")
      val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episode_number")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "position_ms")
      val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
      val _columnIndexOfCompleted: Int = getColumnIndexOrThrow(_stmt, "completed")
      val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "last_watched_at")
      val _result: MutableList<WatchHistoryEntity> = ArrayList<WatchHistoryEntity>()
      while (_stmt.step()) {
        val _item: WatchHistoryEntity
        _item = WatchHistoryEntity(_stmt.getLong(_columnIndexOfContentId).toInt(), _stmt.getText(_columnIndexOfContentType), _stmt.getLong(_columnIndexOfEpisodeId).toInt(), _stmt.getLong(_columnIndexOfSeasonNumber).toInt(), _stmt.getLong(_columnIndexOfEpisodeNumber).toInt(), _stmt.getText(_columnIndexOfTitle), _stmt.getLong(_columnIndexOfPositionMs), _stmt.getLong(_columnIndexOfDurationMs), _stmt.getLong(_columnIndexOfCompleted).toInt() != 0, _stmt.getLong(_columnIndexOfLastWatchedAt))
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes only the unfinished rows of that content, so rows with completed = 1 survive. For a
   * series with two finished episodes and one in progress, one row goes and two remain.
   */
  override suspend fun borrarProgresoDe(contentId: Int, contentType: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM watch_history WHERE content_id = ? AND content_type = ? AND completed = 0")
    try {
      _stmt.bindLong(1, contentId.toLong())
      _stmt.bindText(2, contentType)
      // A DELETE yields no result rows, so a single step runs it to completion.
      _stmt.step()
    } finally {
      _stmt.close()
    }
    Unit
  }

  /**
   * Lists each content id once for the given type, finished or not.
   */
  override suspend fun idsDe(contentType: String): List<Int> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT DISTINCT content_id FROM watch_history WHERE content_type = ?")
    try {
      _stmt.bindText(1, contentType)
      val _result: MutableList<Int> = ArrayList<Int>()
      while (_stmt.step()) {
        val _item: Int
        _item = _stmt.getLong(0).toInt()
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Re-points every row of one type from content id viejo to nuevo in a write transaction. Because
   * of OR IGNORE, a row whose new id would break a uniqueness constraint is skipped and kept under
   * viejo while the other rows still move. Afterward, rows can therefore be left under both ids.
   */
  override suspend fun moverA(
    viejo: Int,
    nuevo: Int,
    contentType: String,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("UPDATE OR IGNORE watch_history SET content_id = ? WHERE content_id = ? AND content_type = ?")
    try {
      _stmt.bindLong(1, nuevo.toLong())
      _stmt.bindLong(2, viejo.toLong())
      _stmt.bindText(3, contentType)
      _stmt.step()
    } finally {
      _stmt.close()
    }
    Unit
  }

  /**
   * Changes one episode id within a series and touches only rows of type 'series'. As with moverA,
   * a row that would clash with an existing one is left unchanged instead of failing the
   * statement.
   */
  override suspend fun moverEpisodio(seriesId: Int, viejo: Int, nuevo: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("UPDATE OR IGNORE watch_history SET episode_id = ? WHERE content_id = ? AND content_type = 'series' AND episode_id = ?")
    try {
      _stmt.bindLong(1, nuevo.toLong())
      _stmt.bindLong(2, seriesId.toLong())
      _stmt.bindLong(3, viejo.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
    Unit
  }

  /**
   * Registers watch_history as the observed table, so the query below runs again whenever that
   * table changes and the latest maximum timestamp is emitted.
   */
  override fun observeChanges(): kotlinx.coroutines.flow.Flow<Long?> =
      androidx.room.coroutines.createFlow(__db, false, arrayOf("watch_history")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT MAX(last_watched_at) FROM watch_history")
    try {
      // MAX over an empty table still yields one row holding NULL, which the isNull check turns
      // into null. With rows stamped 100 and 250, the value is 250.
      if (_stmt.step() && !_stmt.isNull(0)) _stmt.getLong(0) else null
    } finally {
      _stmt.close()
    }
  }

  /**
   * COUNT(*) yields exactly one row, even for an empty table, so the else branch returning 0 is
   * reached only if step finds no row.
   */
  override suspend fun countAll(): Int = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT COUNT(*) FROM watch_history")
    try {
      val _result: Int
      if (_stmt.step()) {
        _result = _stmt.getLong(0).toInt()
      } else {
        _result = 0
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reads every row with no filter or ordering and loads the whole table into memory at once.
   */
  override suspend fun getAll(): List<WatchHistoryEntity> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM watch_history")
    try {
      val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "content_id")
      val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
      val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episode_id")
      val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "season_number")
      val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episode_number")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "position_ms")
      val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
      val _columnIndexOfCompleted: Int = getColumnIndexOrThrow(_stmt, "completed")
      val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "last_watched_at")
      val _result: MutableList<WatchHistoryEntity> = ArrayList<WatchHistoryEntity>()
      while (_stmt.step()) {
        val _item: WatchHistoryEntity
        _item = WatchHistoryEntity(_stmt.getLong(_columnIndexOfContentId).toInt(), _stmt.getText(_columnIndexOfContentType), _stmt.getLong(_columnIndexOfEpisodeId).toInt(), _stmt.getLong(_columnIndexOfSeasonNumber).toInt(), _stmt.getLong(_columnIndexOfEpisodeNumber).toInt(), _stmt.getText(_columnIndexOfTitle), _stmt.getLong(_columnIndexOfPositionMs), _stmt.getLong(_columnIndexOfDurationMs), _stmt.getLong(_columnIndexOfCompleted).toInt() != 0, _stmt.getLong(_columnIndexOfLastWatchedAt))
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every row, completed or not, in a write transaction.
   */
  override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM watch_history")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
    Unit
  }

  public companion object {
    /**
     * Returns an empty list because every field above is bound and read directly as an integer or
     * text, with no type converter involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
