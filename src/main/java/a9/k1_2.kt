package a9

import app.catalog.CatalogItem
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.feature.player.PlayerViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.update

/**
 * The app's suspend lambdas merged into one class; [kind] selects the body. Kind 11 loads the
 * episode being played and the next one of a series into the player's state.
 */
class k1_2(
    private val first: Any?,
    private val second: Any?,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<Any?>?,
    private val kind: Int,
) : suspend (Any?) -> Unit {
    override suspend fun invoke(p1: Any?) {
        when (kind) {
            11 -> cargarEpisodioYSiguiente(first as PlayerViewModel, second as SeriesCacheEntity)
            else -> throw IllegalStateException("k1_2: kind $kind")
        }
    }

    /** The title and plot of the episode on screen, and the next episode for the end card. */
    private fun cargarEpisodioYSiguiente(vm: PlayerViewModel, series: SeriesCacheEntity) {
        val todos = vm.episodiosDe(series)
        val actual = todos[vm.seasonNumber.toString()]?.firstOrNull { it.id?.toIntOrNull() == vm.episodeId }
        val proximo = vm.siguienteEpisodio(todos)
        val siguiente = proximo?.let { (episodio, temporada, numero) ->
            val id = episodio.id?.toIntOrNull() ?: return@let null
            CatalogItem(
                id = id,
                name = vm.limpiarTituloDeEpisodio(episodio.title ?: "T$temporada E$numero"),
                contentType = "series",
                posterUrl = episodio.info?.movieImage,
                backdropUrl = series.backdropUrl,
                year = null,
                genres = emptyList(),
                rating = null,
                rating5 = null,
                plot = episodio.info?.plot,
                cast = null,
                director = null,
                duration = episodio.info?.duration,
                durationSecs = episodio.info?.durationSecs,
                containerExtension = episodio.containerExtension,
                tmdbId = null,
                tmdbLogoUrl = null,
                seccion = null,
                tmdbCached = false,
            )
        }
        vm._uiState.update {
            it.copy(
                // The detail's route carries no episode number: the end card counts from the catalogue's.
                episodio = actual?.episodeNum ?: it.episodio,
                tituloEpisodio = actual?.title?.let(vm::limpiarTituloDeEpisodio) ?: it.tituloEpisodio,
                sinopsisEpisodio = actual?.info?.plot ?: it.sinopsisEpisodio,
                nextEpisode = siguiente,
                temporadaYEpisodioSiguiente = proximo?.let { (_, temporada, numero) -> temporada to numero } ?: (0 to 0),
            )
        }
    }
}
