/*
 * Fills a lazy row with one entry per element of items. It builds a key function, an item provider
 * and a getter over the same list, wraps a DeviceItemContent that carries all the constructor
 * values in a ComposableLambda, and hands all four to LazyRowScope.items.
 */
package app.account.ui

import app.catalog.ItemGetter
import app.catalog.ItemProvider
import app.lazy.LazyRowScope
import app.render.ComposableLambda
import app.ui4.PendingResultGate
import java.time.Instant
import java.time.ZoneId

internal class LazyListContent(
    val items: List<Any>,
    val showHeader: List<Any>,
    val kind: ZoneId,
    val contextScope: Boolean,
    val state: Instant,
    val pendingValue: Int?,
    val pendingAction: Int,
    val highlightScale: PendingResultGate,
    val contentState: (Any) -> Unit
) : Function1<LazyRowScope, Unit> {
    override fun invoke(p1: LazyRowScope) {
        val itemKey = LazyItemKey(1)
        // The count is read once per invocation, so the row takes the list size at that moment.
        val size = items.size
        val provider = ItemProvider(itemKey, items, 19)
        val getter = ItemGetter(9, items)
        val content = DeviceItemContent(
            items,
            showHeader,
            kind,
            contextScope,
            state,
            items,
            pendingValue,
            pendingAction,
            highlightScale,
            contentState
        )
        p1.items(
            size,
            provider,
            getter,
            ComposableLambda(-1091073711, content, true)
        )
    }
}
