package app.catalog

import com.dorvivik.feature.catalog.ContentDetailViewModel
import kotlinx.coroutines.CoroutineScope

/** Indica si la serie tiene algún episodio; si la carga falla, devuelve false. */
internal class SeriesHasEpisodesLambda(val scope: CoroutineScope, val viewModel: ContentDetailViewModel, val seriesId: Int) {
    suspend operator fun invoke(): Boolean = try {
        // A series whose episode map exists but holds only empty seasons counts as having no
        // episodes.
        viewModel.upstreamRepository.getSeriesInfo(seriesId).episodes?.values?.any { it.isNotEmpty() } == true
    } catch (e: Throwable) { false }
}
