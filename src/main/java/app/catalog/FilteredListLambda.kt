/*
 * Composes one catalog item card as a `(Composer, Int) -> Unit` lambda, skipping the work when the
 * changed flags allow it.
 */
package app.catalog

import androidx.compose.runtime.Composer

/**
 * Dibuja la tarjeta de un elemento; se resalta cuando `position` coincide con `count`.
 */
class FilteredListLambda(
    val source: CatalogItem,
    val showNew: Boolean,
    val position: Int,
    val count: Int,
    val highlight: Boolean,
    val row: CatalogRow
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            // The new badge and the next highlight each need their own flag set and `position ==
            // count`. The card is drawn clean only in the row whose id is "recientes".
            drawItemCard(
                source,
                isNew = showNew && position == count,
                highlightNext = highlight && position == count,
                widthFraction = 0.0f,
                cardHeight = 0.0f,
                isClean = row.id == "recientes",
                p7 = composer,
                p8 = 0,
                p9 = 24
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
