/*
 * Turns an episode picked on the detail screen into a playback request: it builds the episode's
 * stream URL and display title, then hands them with the ids to the callback.
 */
package app.catalog

import com.dorvivik.core.model.UpstreamEpisode
import com.dorvivik.feature.catalog.ContentDetailViewModel

/**
 * Resolves the stream URL of a chosen episode and passes it on to [callback].
 */
class StreamLinkMapper(
    val viewModel: ContentDetailViewModel,
    val callback: (String, String, Int, String, Int, Int, Int, String) -> Unit,
    val categoryId: Int,
    val state: k0.d1_2
) : (UpstreamEpisode, Int, String) -> Unit {
    override fun invoke(episode: UpstreamEpisode, seriesId: Int, inicio: String) {
        // Episodes whose id is missing or not numeric are skipped, and callback is not called.
        val episodeId = episode.id?.toIntOrNull() ?: return
        val displayTitle = normalizeTitle(episode.title ?: episode.info?.name ?: "Episodio ${episode.episodeNum}")
        // The container extension defaults to mkv; the shown title is the title from state.value,
        // cast to ContentDetailUiState, joined to the episode title, e.g. "Show - Pilot".
        viewModel.getSeriesStreamUrl(episodeId, episode.containerExtension ?: "mkv").let { streamUrl ->
            callback.invoke(
                streamUrl,
                listOf((state.value as ContentDetailUiState).title, displayTitle).joinToString(" - "),
                categoryId,
                "series",
                episodeId,
                seriesId,
                episode.episodeNum ?: 0,
                inicio
            )
        }
    }
}
