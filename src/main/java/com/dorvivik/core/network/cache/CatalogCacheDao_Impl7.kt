/*
 * Room insert adapter for series_categories with the same three columns, categoryId, name and
 * cachedAt, bound in order. Inserting a conflicting row replaces it instead of failing.
 */
package com.dorvivik.core.network.cache

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class CatalogCacheDao_Impl7 : EntityInsertAdapter<SeriesCategoryEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `series_categories` (`categoryId`,`name`,`cachedAt`) VALUES (?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SeriesCategoryEntity) {
    statement.bindText(1, entity.categoryId)
    statement.bindText(2, entity.name)
    statement.bindLong(3, entity.cachedAt)
  }
}
