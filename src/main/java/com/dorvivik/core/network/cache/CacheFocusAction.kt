/*
 * Dispatches on kind: kind 0 passes index and the argument to
 * WatchHistoryDao_Impl.seriesProgressQuery, kind 1 always throws, kinds 2 and 3 return
 * IntOffset(0, -index), and any other kind edits FocusProperties.
 */
package com.dorvivik.core.network.cache

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.IntOffset
import rows.rowItems

internal class CacheFocusAction(
    private val index: Int,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        if (kind == 0) return WatchHistoryDao_Impl.seriesProgressQuery(index, p1 as m4.a_2)
        if (kind == 1) {
            p1 as Int
            throw IndexOutOfBoundsException("Collection doesn't contain element at index $index.")
        }
        if (kind == 2) {
            return IntOffset(x = 0, y = -index)
        }
        if (kind == 3) {
            return IntOffset(x = 0, y = -index)
        }
        // Up is always cancelled; left is cancelled only at index 0, and right only at the last
        // index of rowItems.
        val properties = p1 as FocusProperties
        properties.up = FocusRequester.Cancel
        if (index == 0) properties.left = FocusRequester.Cancel
        if (index == rowItems.lastIndex) properties.right = FocusRequester.Cancel
        return Unit
    }
}
