/*
 * Writes one EpgProgrammeNuevaEntity into epg_programmes_nueva with the same column shape and
 * binding order as the epg_programmes adapter. That table's migration declares id as INTEGER
 * PRIMARY KEY AUTOINCREMENT.
 */
package com.dorvivik.core.network.cache

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class CatalogCacheDao_Impl9 : EntityInsertAdapter<EpgProgrammeNuevaEntity>() {
  /**
   * An entity with id = 0 inserts NULL for id through nullif, so SQLite assigns the next
   * AUTOINCREMENT value. An entity with id = 42 is stored as 42 and replaces any row that already
   * holds 42.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `epg_programmes_nueva` (`id`,`channelId`,`title`,`description`,`category`,`startTimestamp`,`endTimestamp`,`cachedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: EpgProgrammeNuevaEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.channelId)
    statement.bindText(3, entity.title)
    val description: String? = entity.description
    if (description == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, description)
    }
    val category: String? = entity.category
    if (category == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, category)
    }
    // The three timestamps are non-nullable Longs and are always bound, which meets their NOT NULL
    // constraints.
    statement.bindLong(6, entity.startTimestamp)
    statement.bindLong(7, entity.endTimestamp)
    statement.bindLong(8, entity.cachedAt)
  }
}
