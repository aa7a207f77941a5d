/*
 * Room insert adapter that writes one EpgProgrammeEntity into epg_programmes, binding eight values
 * in column order. description and category are the only nullable values.
 */
package com.dorvivik.core.network.cache

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class CatalogCacheDao_Impl8 : EntityInsertAdapter<EpgProgrammeEntity>() {
  /**
   * nullif(?, 0) turns an id of 0 into NULL, which lets SQLite choose the id when the column is an
   * integer primary key. Any other id is kept as given and replaces a row that already holds it.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `epg_programmes` (`id`,`channelId`,`title`,`description`,`category`,`startTimestamp`,`endTimestamp`,`cachedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: EpgProgrammeEntity) {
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
    statement.bindLong(6, entity.startTimestamp)
    statement.bindLong(7, entity.endTimestamp)
    statement.bindLong(8, entity.cachedAt)
  }
}
