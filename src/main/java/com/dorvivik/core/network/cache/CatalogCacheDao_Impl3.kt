/*
 * Room insert adapter for cache_progress that binds key, value and updatedAt in column order.
 * INSERT OR REPLACE overwrites a conflicting row, so writing the same entry again updates it.
 */
package com.dorvivik.core.network.cache

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class CatalogCacheDao_Impl3 : EntityInsertAdapter<CacheProgressEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `cache_progress` (`key`,`value`,`updatedAt`) VALUES (?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CacheProgressEntity) {
    statement.bindText(1, entity.key)
    statement.bindText(2, entity.value)
    statement.bindLong(3, entity.updatedAt)
  }
}
