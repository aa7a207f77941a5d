/*
 * Room insert adapter for vod_categories: createQuery gives a three-column INSERT OR REPLACE, and
 * bind fills categoryId, name and cachedAt at positions 1 to 3, so a conflicting row is
 * overwritten.
 */
package com.dorvivik.core.network.cache

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class CatalogCacheDao_Impl6 : EntityInsertAdapter<VodCategoryEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `vod_categories` (`categoryId`,`name`,`cachedAt`) VALUES (?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: VodCategoryEntity) {
    statement.bindText(1, entity.categoryId)
    statement.bindText(2, entity.name)
    statement.bindLong(3, entity.cachedAt)
  }
}
