/*
 * Single-argument callback whose behavior depends on kind: 0 tests a catalog entry's year against
 * a list, and any other kind forwards a dispatch callback's value to the source function.
 */
package app.catalog

import com.dorvivik.core.network.cache.ActionDispatchCallback

internal class ListFilterAction(
    private val kind: Int,
    private val source: Any,
    private val include: Boolean,
) : (Any?) -> Any {
    override fun invoke(item: Any?): Any = when (kind) {
        0 -> {
            val years = source as List<*>
            val entry = item as CatalogEntry
            // A true include short-circuits, so every entry passes regardless of its year.
            include || years.contains(entry.year)
        }
        else -> {
            val callback = item as ActionDispatchCallback
            if (!include) {
                @Suppress("UNCHECKED_CAST")
                (source as (Any?) -> Any?)(callback.value)
            }
            Unit
        }
    }
}
