/*
 * Emits the LazyRow content for one catalog row: one entry per element of row.items, each drawn by
 * RowItemContent with the row's flags, plus an optional trailing see-more entry drawn by
 * SeeMoreItemContent.
 */
package app.catalog

/**
 * Contenido de la fila del catálogo en LazyRow: los items y, si corresponde, el elemento "ver más".
 */
class RowContentLambda(
    private val row: CatalogRow,
    private val isPriorityRow: Boolean,
    private val hasLoadMore: Boolean,
    private val visibleCount: Int,
    private val isKidMode: Boolean,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val scope = p1 as x.g
        val items = row.items

        scope.o(
            items.size,
            c0.n_2(a9.u_2(6), items, 6),
            ListItemLambda(0, items),
            s0.c_2(
                -1091073711,
                RowItemContent(items, isPriorityRow, hasLoadMore, visibleCount, isKidMode, row),
                true
            )
        )

        // The see-more entry needs at least one loaded item and SeeMoreRules approving the row's
        // full id count and title.
        if (items.isNotEmpty() && SeeMoreRules.shouldShow(row.itemIds.size, row.title)) {
            x.g.n(
                scope,
                s0.c_2(-942470381, SeeMoreItemContent(row, hasLoadMore, visibleCount), true),
                2
            )
        }
    }
}
