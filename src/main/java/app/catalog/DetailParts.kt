package app.catalog

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.dorvivik.core.model.UpstreamEpisode

// Iconos de los botones de la ficha, en el color del botón.
@Composable fun RestartIcon() = Icon(Icons.Filled.Refresh, contentDescription = null)
@Composable fun ReportIcon() = Icon(Icons.Filled.Info, contentDescription = null)

/** «Ver después»: la cinta rellena cuando el título ya está en «Seguir viendo». */
@Composable
fun WatchLaterIcon(item: ContentDetailUiState, color: Color) = drawDurationBadge(color, item.enContinuar)

/** El glifo de una opción del menú de carátula. */
fun DrawScope.drawAvisoGlyph(action: MenuOption, tint: Color) = StatusIconPainter(action, tint, 0).invoke(this)

/** Pestañas «Temporada N» de la serie; la elegida es la de [seasonPager]; después, cuántos episodios tiene. */
fun LazyListScope.seasonTabs(uiState: ContentDetailUiState, seasonPager: MutableIntState, episodes: List<UpstreamEpisode>) {
    items(uiState.seasonNumbers.size, itemContent = seasonTabItem(uiState.seasonNumbers, seasonPager))
    item {
        val size = episodes.size
        androidx.compose.material3.Text(
            text = if (size == 1) "1 EPISODIO" else "$size EPISODIOS",
            modifier = androidx.compose.ui.Modifier.padding(start = 6.dp),
            color = app.ui4.ThemeColors.highlight,
            fontSize = 8.5.sp,
            letterSpacing = 0.12.em,
        )
    }
}

/** Las tarjetas de los episodios de la temporada, con sus marcas de visto, nuevo y progreso. */
fun LazyListScope.episodeCards(
    episodes: List<UpstreamEpisode>,
    uiState: ContentDetailUiState,
    onPlay: (UpstreamEpisode, Int, Boolean) -> Unit,
    seasonPager: MutableIntState,
) {
    itemsIndexed(episodes) { index, episode ->
        val episodeId = episode.id?.toIntOrNull() ?: 0
        // A completed episode is never marked new.
        val watched = episodeId in uiState.watchedEpisodeIds
        val progress = uiState.episodeProgress[episodeId]
        drawEpisodeCard(
            episode, index, watched, progress, uiState.episodeRemainingMinutes[episodeId],
            uiState.tmdbBackdropUrl.ifBlank { uiState.backdropUrl ?: "" },
            { onPlay(episode, seasonPager.intValue, progress != null) },
            episodeId in uiState.newEpisodeIds && !watched,
        )
    }
}
