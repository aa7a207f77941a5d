/*
 * Composes the series detail screen from uiState: a full-screen faded backdrop, then a 450 dp info
 * column holding a caption, a title logo, metadata chips, up to three lines of plot and an action
 * row. Below that sits either a no-episodes message or season tabs above the episode cards. The
 * season shown is read from seasonPager, so changing its value recomposes both rows. The caller's
 * focus requesters are attached to the play button and to the episode row.
 */
package app.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.Medidas
import app.ui4.Text
import com.dorvivik.core.model.UpstreamEpisode

/**
 * Detalle de serie: fondo, título, datos, sinopsis, botones de acción y episodios por temporada.
 */
@Composable
fun SeriesDetailContent(
    uiState: ContentDetailUiState,
    episodeListState: LazyListState,
    onPlay: (UpstreamEpisode, Int, Boolean) -> Unit,
    nextEpisode: UpstreamEpisode?,
    onNotify: (() -> Unit)?,
    seasonNumber: Int,
    episodeFallback: Int,
    focusTarget: FocusRequester,
    onLater: () -> Unit,
    onBack: () -> Unit,
    episodeFocus: FocusRequester,
    seasonPager: MutableIntState,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // Sin backdrop se usa el póster
        val backdrop = uiState.backdropUrl.orEmpty().ifBlank { uiState.posterUrl ?: "" }
        renderPosterCard(backdrop, uiState.posterUrl, fullFade = true)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = Medidas.margenHorizontal, top = Medidas.margenSuperior, end = Medidas.margenHorizontal),
        ) {
            Column(modifier = Modifier.width(450.dp)) {
                drawCaption("SERIE")

                Spacer(modifier = Modifier.height(7.dp))
                drawTitleLogo(
                    title = uiState.title,
                    imageUrl = uiState.logoUrl,
                    fontSize = 44.sp,
                    maxHeight = 72.dp,
                )

                Spacer(modifier = Modifier.height(12.dp))
                // Chips are the year, a season count and at most three genres, in that order; for
                // example, year 2019, two seasons and four genres give 2019, 2 temporadas and the
                // first three genres.
                val chips = mutableListOf<String>().apply {
                    if (uiState.year.isNotBlank()) add(uiState.year)
                    if (uiState.seasonNumbers.isNotEmpty()) {
                        val seasonCount = uiState.seasonNumbers.size
                        add(if (seasonCount == 1) "1 temporada" else "$seasonCount temporadas")
                    }
                    addAll(uiState.genres.take(3))
                }
                // The formatted rating is passed as the section title, with the chips as its tags.
                drawEpisodeSection(
                    title = TextFormatter.formatRating(uiState.rating),
                    tags = chips,
                )

                if (uiState.plot.isNotBlank()) {
                    Spacer(modifier = Modifier.height(11.dp))
                    Text(
                        text = uiState.plot,
                        color = ColorTextSecondary,
                        fontSize = 13.sp,
                        lineHeight = 19.5.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                    )
                }

                Spacer(modifier = Modifier.height(15.dp))
                // Con los cuatro botones a la vista, "Ver después" queda solo con icono
                val buttonCount = (if (nextEpisode != null) 1 else 0) + 2 + (if (onNotify != null) 1 else 0)
                val compact = buttonCount >= 4
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (nextEpisode != null) {
                        // A null or non-numeric id becomes 0 before the episodeProgress lookup;
                        // the resulting flag is passed to onPlay as its third argument.
                        val episodeId = nextEpisode.id?.toIntOrNull() ?: 0
                        val inProgress = uiState.episodeProgress.containsKey(episodeId)
                        // The verb follows the screen-wide hasResumePoint, not this episode's own
                        // progress entry.
                        val verb = if (uiState.hasResumePoint) "Continuar" else "Reproducir"
                        // Without an episode number, episodeFallback + 1 is used, so a fallback of
                        // 4 in season 2 gives a label such as Continuar · T2 E5.
                        val number = nextEpisode.episodeNum ?: (episodeFallback + 1)
                        drawActionButton(
                            text = "$verb · T$seasonNumber E$number",
                            kind = ContentRef.PRINCIPAL,
                            icon = { drawElapsedMedium(it) },
                            onClick = { onPlay(nextEpisode, seasonNumber, inProgress) },
                            modifier = Modifier.focusRequester(focusTarget),
                        )
                    }
                    drawActionButton(
                        text = if (compact) null else "Ver después",
                        kind = ContentRef.SECUNDARIO,
                        icon = { if (uiState.enContinuar) drawElapsedSmall(it) else drawElapsedLarge(it) },
                        onClick = onLater,
                    )
                    // Notificar appears only when onNotify is non-null, the same condition that
                    // counts toward compact mode above.
                    onNotify?.let {
                        drawActionButton(
                            text = "Notificar",
                            kind = ContentRef.SECUNDARIO,
                            icon = { Icon(Icons.Filled.Notifications, contentDescription = null) },
                            onClick = it,
                        )
                    }
                    drawActionButton(
                        text = "Volver",
                        kind = ContentRef.TERCIARIO,
                        icon = { drawElapsedTiny(it) },
                        onClick = onBack,
                    )
                }
            }

            // The weighted spacer takes the leftover height, pushing the season and episode rows
            // to the bottom.
            Spacer(modifier = Modifier.weight(1f))

            // With no season numbers, neither tabs nor episodes are drawn, only this message.
            if (uiState.seasonNumbers.isEmpty()) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(
                        text = "Esta serie no tiene episodios disponibles.",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            } else {
                val season = seasonPager.intValue
                // Episodes are keyed by the season number as a string, so season 2 reads key "2";
                // an unknown season yields an empty row rather than an error.
                val episodes = uiState.episodes[season.toString()] ?: emptyList()
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The tabs receive the pager state itself along with the episodes of the
                    // selected season.
                    seasonTabs(uiState, seasonPager, episodes)
                }
                Spacer(modifier = Modifier.height(9.dp))
                // episodeFocus and episodeListState are attached here, so callers can move focus
                // into the episode row and control its scroll position.
                LazyRow(
                    modifier = Modifier.focusRequester(episodeFocus),
                    state = episodeListState,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    episodeCards(episodes, uiState, onPlay, seasonPager)
                }
            }
        }
    }
}
