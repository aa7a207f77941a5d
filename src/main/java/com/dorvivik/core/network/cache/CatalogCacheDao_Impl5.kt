/*
 * Room insert adapter that writes one LiveStreamEntity to live_streams with INSERT OR REPLACE,
 * binding eight values in column-list order. streamId and num are Ints widened to Long, and
 * streamIcon, epgChannelId, num and nameNorm become SQL NULL when absent.
 */
package com.dorvivik.core.network.cache

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class CatalogCacheDao_Impl5 : EntityInsertAdapter<LiveStreamEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `live_streams` (`streamId`,`name`,`streamIcon`,`categoryId`,`epgChannelId`,`num`,`cachedAt`,`nameNorm`) VALUES (?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: LiveStreamEntity) {
    statement.bindLong(1, entity.streamId.toLong())
    statement.bindText(2, entity.name)
    // Nullable values are copied to locals so Kotlin can smart-cast them for the typed bind calls.
    val streamIcon: String? = entity.streamIcon
    if (streamIcon == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, streamIcon)
    }
    // categoryId has no null branch, so every stream row receives a category id.
    statement.bindText(4, entity.categoryId)
    val epgChannelId: String? = entity.epgChannelId
    if (epgChannelId == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, epgChannelId)
    }
    val num: Int? = entity.num
    if (num == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, num.toLong())
    }
    statement.bindLong(7, entity.cachedAt)
    val nameNorm: String? = entity.nameNorm
    if (nameNorm == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, nameNorm)
    }
  }
}
