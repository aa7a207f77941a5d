/*
 * Fills the catalog header for one card in two delayed passes chosen by i. With i equal to 0 it
 * waits 300 ms, builds the header detail from the TMDB pair cached in tmdbTraido or from the
 * card's own fields, and asks for a TMDB fetch when neither has a logo. Any other i waits 1200 ms,
 * fetches logo and background, caches them and patches the header. Both passes lock tmdbTraido and
 * change _cabecera only while it still shows this card.
 */
package app.catalog

import com.dorvivik.feature.catalog.CatalogViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/**
 * mode 0: tras 300 ms muestra el item en la cabecera y, si no hay datos de TMDB, los pide.
 * otro: tras 1200 ms trae logo y fondo de TMDB y los aplica a la cabecera.
 */
class PosterLoadLambda(
    private val i: Int,
    private val viewModel: CatalogViewModel,
    private val cardData: CatalogItem,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (i != 0) {
            delay(1200L)
            try {
                val logoYFondo = viewModel.logoYFondo

                val result = if (cardData.type == "vod") {
                    logoYFondo.dePelicula(cardData.catalogId, cardData.name)
                } else {
                    logoYFondo.deSerie(cardData.catalogId, cardData.name)
                }

                val logo = result.first
                val fondo = result.second

                // The pair is cached before the header update, so a later 300 ms pass for this
                // card finds it even if the header has moved on.
                synchronized(viewModel.tmdbTraido) { viewModel.tmdbTraido.put(cardData.catalogId, Pair(logo, fondo)) }

                viewModel._cabecera.update { cabecera ->
                    val detail = cabecera.detail
                    val item = cabecera.item
                    // A header showing another card, or with no detail yet, is returned unchanged;
                    // a null logo or background keeps the detail's current value.
                    if (item != null && item.catalogId == cardData.catalogId && detail != null) {
                        cabecera.copy(
                            detail = ContentItem(
                                logo = logo ?: detail.logo,
                                id = detail.id,
                                background = fondo ?: detail.background,
                                cover = detail.cover,
                                synopsis = detail.synopsis
                            )
                        )
                    } else {
                        cabecera
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled coroutine still stops instead of being
                // swallowed by the generic catch below.
                throw e
            } catch (e: Exception) {
                // los errores se ignoran y la cabecera queda como estaba
            }
        } else {
            delay(300L)

            val obra = synchronized(viewModel.tmdbTraido) { viewModel.tmdbTraido[cardData.catalogId] }

            val logoUrl = cardData.tmdbLogoUrl

            viewModel._cabecera.update { cabecera ->
                val item = cabecera.item
                if (item != null && item.catalogId == cardData.catalogId) {
                    // The cached TMDB pair wins over the card's tmdbLogoUrl and background; a
                    // blank plot becomes a null synopsis.
                    cabecera.copy(
                        detail = ContentItem(
                            logo = obra?.first ?: logoUrl,
                            id = cardData.catalogId,
                            background = obra?.second ?: cardData.background,
                            cover = cardData.cover,
                            synopsis = cardData.plot?.trim()?.takeIf { it.isNotEmpty() }
                        )
                    )
                } else {
                    cabecera
                }
            }

            // Example: no cached pair but a non-null tmdbLogoUrl means no fetch; the fetch needs
            // all three sources to be absent.
            if (obra == null && logoUrl == null && !cardData.tmdbCached) {
                viewModel.traerDeTmdb(cardData)
            }
        }
    }
}
