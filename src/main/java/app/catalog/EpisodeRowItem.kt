/*
 * Composes one row of a lazy episode list. For the given index it reads the episode, works out its
 * completed, new and progress state from `progress`, and draws it with drawEpisodeCard. The click
 * action is an EpisodeLoadAction kept in the composer's remembered slot, so it is rebuilt only
 * when `onClick` or the episode changes.
 */
package app.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.dorvivik.core.model.UpstreamEpisode

/**
 * Contenido de cada fila de episodio en la lista perezosa.
 */
class EpisodeRowItem(
    val episodes: List<UpstreamEpisode>,
    val progress: ContentDetailUiState,
    val onClick: (UpstreamEpisode, Int, Boolean) -> Unit,
    val handler: k0.c1_2
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var dirty = changed
        // When the caller has not settled the scope bits, they are computed here: 4 if the scope
        // changed, 2 if not. The index bits below work the same way with 32 or 16.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Example: with changed 0 and both scope and index unchanged, dirty is 18. Since 18 and
        // 0x93 is 18, not 146, the body still runs.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            val episode = episodes[index]
            composer.startReplaceGroup(-1829389504)
            // Episodes whose id is null or not numeric all share key 0 in the progress sets and
            // maps.
            val episodeId = episode.id?.toIntOrNull() ?: 0
            val isCompleted = progress.completedEpisodeIds.contains(episodeId)
            val isNew = progress.capitulosNuevos.contains(episodeId) &&
                !progress.completedEpisodeIds.contains(episodeId)
            val positionFraction = progress.episodeProgressMap[episodeId]
            val remainingMin = progress.episodeQuedanMin[episodeId]
            val backdrop = progress.tmdbBackdropUrl.ifBlank { progress.backdropUrl ?: "" }
            val onEpisodeClick = onClick
            // La acción se recuerda mientras no cambien el callback ni el episodio.
            val invalid = composer.changed(onEpisodeClick) or composer.changedInstance(episode)
            var loadGuarded = composer.rememberedValue()
            if (invalid || loadGuarded == Composer.Empty) {
                loadGuarded = EpisodeLoadAction(onEpisodeClick, episode, handler)
                composer.updateRememberedValue(loadGuarded)
            }
            drawEpisodeCard(
                episode = episode,
                index = index,
                isCompleted = isCompleted,
                positionFraction = positionFraction,
                remainingMin = remainingMin,
                backdropUrl = backdrop,
                onClick = loadGuarded as () -> Unit,
                isNew = isNew,
                p8 = composer,
                p9 = dirty and 0x70
            )
            composer.endReplaceGroup()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
