/*
 * Room insert adapter for live_categories that binds categoryId, name, serverOrder and cachedAt in
 * column order. serverOrder is an Int widened to Long, and a conflicting row is replaced instead
 * of the insert failing.
 */
package com.dorvivik.core.network.cache

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class CatalogCacheDao_Impl4 : EntityInsertAdapter<LiveCategoryEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `live_categories` (`categoryId`,`name`,`serverOrder`,`cachedAt`) VALUES (?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: LiveCategoryEntity) {
    statement.bindText(1, entity.categoryId)
    statement.bindText(2, entity.name)
    statement.bindLong(3, entity.serverOrder.toLong())
    statement.bindLong(4, entity.cachedAt)
  }
}
