/*
 * Implements the continue_list DAO on a Room database: each method runs one SQL statement through
 * performSuspending, which hands the lambda a connection. Reads pass the flags true, false and
 * writes pass false, true. The insert adapter is built once in init, and upsert reuses it. Rows
 * are matched by content_id plus content_type, and the state column splits 'saved' from 'hidden'
 * rows for the filtered queries.
 */
package com.dorvivik.core.network.cache

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ContinueListDao_Impl(
  __db: RoomDatabase,
) : ContinueListDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and shared by every upsert call, so the insert SQL is not rebuilt per call.
   */
  private val __insertAdapterOfContinueListEntity: EntityInsertAdapter<ContinueListEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfContinueListEntity = object : EntityInsertAdapter<ContinueListEntity>() {
      // OR REPLACE makes an insert with an existing primary key overwrite that row; since only
      // content_id is the primary key, upserting ("42", "movie") after ("42", "series") replaces
      // the series row.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `continue_list` (`content_id`,`content_type`,`state`,`updated_at`) VALUES (?,?,?,?)"

      // Bind indices are 1-based and follow the column list of the query above, so reordering
      // either side without the other puts values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: ContinueListEntity) {
        statement.bindText(1, entity.contentId)
        statement.bindText(2, entity.contentType)
        statement.bindText(3, entity.state)
        statement.bindLong(4, entity.updatedAt)
      }
    }
  }

  public override suspend fun upsert(entry: ContinueListEntity): Unit = performSuspending(__db, false, true, {
      _connection ->
    __insertAdapterOfContinueListEntity.insert(_connection, entry)
  })

  /**
   * Removes the matching row whatever its state; nothing happens when no row matches.
   */
  public override suspend fun deleteByContent(contentId: String, contentType: String): Unit =
      performSuspending(__db, false, true, { _connection ->
    val _sql: String =
        "DELETE FROM continue_list WHERE content_id = ? AND content_type = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, contentId)
      _argIndex = 2
      _stmt.bindText(_argIndex, contentType)
      _stmt.step()
    }
  })

  /**
   * Only removes the row when it is hidden, so a saved row with the same id and type survives this
   * call.
   */
  public override suspend fun deleteHiddenByContent(contentId: String, contentType: String): Unit
      = performSuspending(__db, false, true, { _connection ->
    val _sql: String =
        "DELETE FROM continue_list WHERE content_id = ? AND content_type = ? AND state = 'hidden'"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, contentId)
      _argIndex = 2
      _stmt.bindText(_argIndex, contentType)
      _stmt.step()
    }
  })

  /**
   * Renames an entry from viejo to nuevo within one content type; with OR IGNORE, if nuevo already
   * exists as a primary key the row that would conflict is left untouched, so viejo keeps its row
   * and no error is raised.
   */
  public override suspend fun moverA(
    viejo: String,
    nuevo: String,
    contentType: String,
  ): Unit = performSuspending(__db, false, true, { _connection ->
    val _sql: String =
        "UPDATE OR IGNORE continue_list SET content_id = ? WHERE content_id = ? AND content_type = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // nuevo goes to index 1 because the SET placeholder comes before the two WHERE placeholders.
      _stmt.bindText(_argIndex, nuevo)
      _argIndex = 2
      _stmt.bindText(_argIndex, viejo)
      _argIndex = 3
      _stmt.bindText(_argIndex, contentType)
      _stmt.step()
    }
  })

  /**
   * Empties the whole table, both states and every content type.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true, { _connection ->
    val _sql: String = "DELETE FROM continue_list"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  })

  /**
   * Returns saved ids for one type with no ORDER BY, so unlike getSavedIds the row order is not
   * fixed by the query.
   */
  public override suspend fun idsDe(contentType: String): List<String> = performSuspending(__db,
      true, false, { _connection ->
    val _sql: String =
        "SELECT content_id FROM continue_list WHERE state = 'saved' AND content_type = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, contentType)
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) {
        val _item: String
        // Index 0 is safe because the query selects only content_id.
        _item = _stmt.getText(0)
        _result.add(_item)
      }
      _result
    }
  })

  /**
   * Looks up one entry by id and type and returns null when no row matches.
   */
  public override suspend fun get(contentId: String, contentType: String): ContinueListEntity? =
      performSuspending(__db, true, false, { _connection ->
    val _sql: String =
        "SELECT * FROM continue_list WHERE content_id = ? AND content_type = ? LIMIT 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, contentId)
      _argIndex = 2
      _stmt.bindText(_argIndex, contentType)
      // SELECT * gives no fixed column positions, so each index is resolved by name and a missing
      // column throws instead of reading the wrong field.
      val _columnIndexOfContentId: Int =
          getColumnIndexOrThrow(_stmt, "content_id")
      val _columnIndexOfContentType: Int =
          getColumnIndexOrThrow(_stmt, "content_type")
      val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
      val _columnIndexOfUpdatedAt: Int =
          getColumnIndexOrThrow(_stmt, "updated_at")
      val _result: ContinueListEntity?
      if (_stmt.step()) {
        val _tmpContentId: String
        _tmpContentId = _stmt.getText(_columnIndexOfContentId)
        val _tmpContentType: String
        _tmpContentType = _stmt.getText(_columnIndexOfContentType)
        val _tmpState: String
        _tmpState = _stmt.getText(_columnIndexOfState)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        _result = ContinueListEntity(_tmpContentId,_tmpContentType,_tmpState,_tmpUpdatedAt)
      } else {
        _result = null
      }
      _result
    }
  })

  /**
   * Hidden ids for one type, newest updated_at first; an empty list when none exist.
   */
  public override suspend fun getHiddenIds(contentType: String): List<String> = performSuspending(__db,
      true, false, { _connection ->
    val _sql: String =
        "SELECT content_id FROM continue_list WHERE state = 'hidden' AND content_type = ? ORDER BY updated_at DESC"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, contentType)
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) {
        val _item: String
        _item = _stmt.getText(0)
        _result.add(_item)
      }
      _result
    }
  })

  /**
   * Builds full saved entities for one type, newest first, reusing the same name-based column
   * lookup as get; returns an empty list when nothing matches.
   */
  public override suspend fun getSaved(contentType: String): List<ContinueListEntity> = performSuspending(__db,
      true, false, { _connection ->
    val _sql: String =
        "SELECT * FROM continue_list WHERE state = 'saved' AND content_type = ? ORDER BY updated_at DESC"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, contentType)
      val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "content_id")
      val _columnIndexOfContentType: Int =
          getColumnIndexOrThrow(_stmt, "content_type")
      val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
      val _columnIndexOfUpdatedAt: Int =
          getColumnIndexOrThrow(_stmt, "updated_at")
      val _result: MutableList<ContinueListEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: ContinueListEntity
        val _tmpContentId: String
        _tmpContentId = _stmt.getText(_columnIndexOfContentId)
        val _tmpContentType: String
        _tmpContentType = _stmt.getText(_columnIndexOfContentType)
        val _tmpState: String
        _tmpState = _stmt.getText(_columnIndexOfState)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        _item =
            ContinueListEntity(_tmpContentId,_tmpContentType,_tmpState,_tmpUpdatedAt)
        _result.add(_item)
      }
      _result
    }
  })

  /**
   * Same filter as idsDe but ordered by updated_at descending, so callers that need recency order
   * should use this one.
   */
  public override suspend fun getSavedIds(contentType: String): List<String> = performSuspending(__db, true,
      false, { _connection ->
    val _sql: String =
        "SELECT content_id FROM continue_list WHERE state = 'saved' AND content_type = ? ORDER BY updated_at DESC"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, contentType)
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) {
        val _item: String
        _item = _stmt.getText(0)
        _result.add(_item)
      }
      _result
    }
  })

  /**
   * Empty because every column maps directly to a String or a Long, so no type converters are
   * needed.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
