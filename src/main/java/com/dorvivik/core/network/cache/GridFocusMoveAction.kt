/*
 * Dispatches on kind: kinds 0 and 1 pass text, group and position with the argument to
 * CatalogCacheDao_Impl text-filter queries. Kind 2 moves a selection through a grid by a
 * FocusDirection and writes the result into a MutableIntState. The first constructor fixes kind 2;
 * the second must get 0 or 1, since its fields fail the kind 2 casts.
 */
package com.dorvivik.core.network.cache

import androidx.compose.runtime.MutableIntState
import app.search.FocusDirection
import app.search.LocaleDefaults

internal class GridFocusMoveAction : (Any?) -> Any? {
    private val kind: Int
    private val position: Int
    private val source: Any?
    private val target: Any?

    constructor(position: Int, items: List<*>, selectedIndex: MutableIntState) {
        this.kind = 2
        this.position = position
        this.source = items
        this.target = selectedIndex
    }

    constructor(text: String, group: Int?, position: Int, kind: Int) {
        this.kind = kind
        this.source = text
        this.target = group
        this.position = position
    }

    override fun invoke(p1: Any?): Any? {
        if (kind == 0) {
            return CatalogCacheDao_Impl.queryByTextFilter(source as String, target as Int?, position, p1 as m4.a_2)
        }
        if (kind == 1) {
            return CatalogCacheDao_Impl.listByTextFilter(source as String, target as Int?, position, p1 as m4.a_2)
        }
        val index = target as MutableIntState
        val items = source as List<*>
        val flecha = p1 as FocusDirection
        val mx = LocaleDefaults.spanishLocale
        var nuevo = 0
        // An empty list writes 0, and an out-of-range position is clamped before moving.
        if (items.size > 0) {
            val last = items.size - 1
            val actual = position.coerceIn(0, last)
            // Rows hold 9 items each
            nuevo = when (flecha) {
                FocusDirection.IZQUIERDA -> Math.max(actual - 1, 0)
                FocusDirection.DERECHA -> Math.min(actual + 1, last)
                FocusDirection.ARRIBA -> {
                    val arriba = actual - 9
                    if (arriba >= 0) arriba else actual
                }
                FocusDirection.ABAJO -> {
                    // With 20 items, moving down from 12 overshoots to 21, but row 1 lies above
                    // the last row 2, so it lands on 19; from 18, already on the last row, it
                    // stays at 18.
                    val abajo = actual + 9
                    when {
                        abajo < items.size -> abajo
                        (actual / 9) < (last / 9) -> last
                        else -> actual
                    }
                }
            }
        }
        index.intValue = nuevo
        return Unit
    }
}
