/*
 * Dispatches on kind: kinds 0 to 2 pass key, items, column and row with the argument to
 * CatalogCacheDao_Impl queries, and any other kind cancels focus moves off the edges of a grid.
 * The first constructor always sets kind 3, so it builds only the focus variant.
 */
package com.dorvivik.core.network.cache

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

internal class FocusBoundsAction : (Any?) -> Any? {
    private val kind: Int
    private val key: String
    private val items: List<*>
    private val column: Int
    private val row: Int

    constructor(
        key: String,
        column: Int,
        row: Int,
        items: List<*>,
    ) {
        this.kind = 3
        this.column = column
        this.items = items
        this.row = row
        this.key = key
    }

    /**
     * Parameter order differs from the first constructor: items comes second here, last there.
     */
    constructor(
        key: String,
        items: List<*>,
        column: Int,
        row: Int,
        kind: Int,
    ) {
        this.kind = kind
        this.key = key
        this.items = items
        this.column = column
        this.row = row
    }

    override fun invoke(p1: Any?): Any? {
        if (kind == 0) {
            return CatalogCacheDao_Impl.getRandomVodsExcluding(key, items, column, row, p1 as m4.a_2)
        }
        if (kind == 1) {
            return CatalogCacheDao_Impl.getRandomSeriesExcluding(key, items, column, row, p1 as m4.a_2)
        }
        if (kind == 2) {
            return CatalogCacheDao_Impl.getNovedadesSeries(key, items, column, row, p1 as m4.a_2)
        }
        // Left and up are blocked at index 0, and down at the last index of items, while the right
        // edge is measured against key's last index.
        val properties = p1 as FocusProperties
        if (column == 0) properties.left = FocusRequester.Cancel
        // With an empty key, lastIndex is −1, so right is never blocked for a non-negative
        // column.
        if (column == key.lastIndex) properties.right = FocusRequester.Cancel
        if (row == 0) properties.up = FocusRequester.Cancel
        if (row == items.lastIndex) properties.down = FocusRequester.Cancel
        return Unit
    }
}
