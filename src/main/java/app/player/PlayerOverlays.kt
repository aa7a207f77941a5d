/*
 * Draws the overlays shown over the player's picture: the pause veil, the picture-mode label, the
 * pause information panel and the next-episode prompt. The pause panel draws only from
 * PlayerUiState, the LazyListState the caller scrolls, and two MutableStates shared with the
 * caller. The first, `focused`, opens the synopsis in full. The second, `expanded`, is written by
 * the panel to report whether four lines overflow. Sections of the panel appear only when their
 * fields are non-blank or positive.
 */
package app.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.ui4.Medidas
import app.ui4.ThemeColors
import app.ui4.ColorUtils
import app.vpn.ImageMode
import androidx.compose.ui.graphics.Color.Companion.Black as ScrimColor
import androidx.compose.ui.graphics.Color.Companion.White as ContentColor
import app.ui4.ThemeColors.muted as RemainingTimeColor

/** The veil over a paused picture. */
@Composable
fun PauseOverlay() {
    // A 35% black layer over the whole screen, so the paused picture stays visible.
    Box(Modifier.fillMaxSize().background(ScrimColor.copy(alpha = 0.35f)))
}

/** The picture mode just chosen, in the middle of the screen. */
@Composable
fun AspectModeLabel(mode: ImageMode) {
    // LLENAR shows "LLENAR PANTALLA", and every other mode shows "AJUSTADA".
    Text(
        if (mode == ImageMode.LLENAR) "LLENAR PANTALLA" else "AJUSTADA",
        Modifier.background(ScrimColor.copy(alpha = 0.7f), RoundedCornerShape(8.dp)).padding(horizontal = 18.dp, vertical = 10.dp),
        color = Color.White,
        fontSize = 14.sp,
        fontFamily = PlayerFontFamily,
        letterSpacing = 0.2.em,
    )
}

/**
 * The pause panel: "EN PAUSA", the title with its season line and episode title, the chips
 * (★ rating, year, first genre), the synopsis (four lines until it is opened), the credits, and
 * the position with the minutes left.
 */
@Composable
fun PauseInfoPanel(listState: LazyListState, ui: PlayerUiState, focused: MutableState<Boolean>, expanded: MutableState<Boolean>) {
    // The gradient runs from 92% black at the left to transparent, so the text column sits on the
    // dark side while the picture shows on the right.
    Box(
        Modifier.fillMaxSize().background(
            Brush.horizontalGradient(listOf(ScrimColor.copy(alpha = 0.92f), ScrimColor.copy(alpha = 0.55f), Color.Transparent))
        )
    ) {
        // The caller's listState lets it scroll this column. The column takes 55% of the width and
        // leaves 90 dp at the bottom for the position block.
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxWidth(0.55f).padding(start = Medidas.margenHorizontal, top = Medidas.margenSuperior, bottom = 90.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            item {
                Text("EN PAUSA", color = ThemeColors.softRed, fontSize = 10.sp, fontFamily = PlayerFontFamily, letterSpacing = 0.22.em)
            }
            item {
                Text(cleanTitle(ui), color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Black, maxLines = 2)
            }
            // The season line appears only when both the season and the episode are positive.
            if (ui.temporada > 0 && ui.episodio > 0) item {
                Text("TEMPORADA ${ui.temporada} \u00b7 EPISODIO ${ui.episodio}", color = ThemeColors.softRed, fontSize = 11.sp, fontFamily = PlayerFontFamily, letterSpacing = 0.18.em)
            }
            if (ui.tituloEpisodio.isNotBlank()) item {
                Text(ui.tituloEpisodio, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 2)
            }
            // The genres split on ',' and '/' ("Drama, Comedia/Acción" gives three); the first non-blank one is the chip.
            val genre = ui.genre.orEmpty().split(",", "/").map { it.trim() }.firstOrNull { it.isNotBlank() }
            // The chips are ordered rating (with a ★ prefix), year, genre, and blank ones are
            // dropped. For example, rating "7.5", year "" and genre "Drama" give "★ 7.5" and
            // "Drama".
            val chips = listOfNotNull(ui.rating.takeIf { it.isNotBlank() }?.let { "\u2605 $it" }, ui.year?.takeIf { it.isNotBlank() }, genre)
            if (chips.isNotEmpty()) item {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    chips.forEach { chip ->
                        val star = chip.startsWith("\u2605")
                        // Only the rating chip, recognised by its star, takes the accent colour on
                        // a faint accent background.
                        Text(
                            chip,
                            Modifier.background(if (star) ColorUtils.currentColor().copy(alpha = 0.12f) else ControlBackground, RoundedCornerShape(12.dp))
                                .padding(horizontal = 10.dp, vertical = 4.dp),
                            color = if (star) ColorUtils.currentColor() else ContentColor,
                            fontSize = 11.sp,
                        )
                    }
                }
            }
            // The episode's synopsis wins when it isn't blank; otherwise the title's plot is used,
            // and a null plot gives nothing.
            val synopsis = ui.sinopsisEpisodio?.takeIf { it.isNotBlank() } ?: ui.plot.orEmpty()
            if (synopsis.isNotBlank()) item {
                // When focused, the synopsis is fully opaque and has no line limit. Because
                // `expanded` is only written while the synopsis is unfocused, it keeps the
                // overflow result from the four-line layout.
                Text(
                    synopsis,
                    Modifier.widthIn(max = 620.dp),
                    color = Color.White.copy(alpha = if (focused.value) 1f else 0.85f),
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                    maxLines = if (focused.value) Int.MAX_VALUE else 4,
                    // ▼ LEER MÁS opens the synopsis only when four lines don't hold it.
                    onTextLayout = { if (!focused.value) expanded.value = it.hasVisualOverflow },
                )
            }
            // The cast and director get their headed sections only when not blank.
            if (ui.cast.isNotBlank()) item { TitleSubtitle("REPARTO", ui.cast) }
            if (ui.director.isNotBlank()) item { TitleSubtitle("DIRECCI\u00d3N", ui.director) }
        }
        // The position block is anchored bottom-left over the dark side of the gradient, outside
        // the scrolling column.
        Column(Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(horizontal = Medidas.margenHorizontal, vertical = Medidas.margenSuperior)) {
            // A zero duration shows an empty bar instead of dividing by zero.
            SeekBar(if (ui.durationMs > 0L) ui.positionMs.toFloat() / ui.durationMs else 0f)
            Spacer(Modifier.height(5.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(formatDuration(ui.positionMs), color = Color.White, fontSize = 11.sp, fontFamily = PlayerFontFamily)
                if (ui.durationMs > 0L) {
                    // The time left is floored at zero and rounded up to whole minutes. For
                    // example, 61 000 ms gives (61 000 + 59 999) / 60 000 = 2 minutes, and 0 ms
                    // gives 0.
                    val remaining = (ui.durationMs - ui.positionMs).coerceAtLeast(0L)
                    Text(
                        "QUEDAN ${(remaining + 59_999L) / 60_000L} MIN   \u00b7   ${formatDuration(ui.durationMs)}",
                        color = RemainingTimeColor, fontSize = 11.sp, fontFamily = PlayerFontFamily,
                    )
                }
            }
            Spacer(Modifier.height(9.dp))
            // The hint line names the keys the pause screen responds to.
            Text(
                "OK SIGUE   \u00b7   \u25bc LEER M\u00c1S   \u00b7   ATR\u00c1S QUITA ESTA PANTALLA",
                color = HintColor, fontSize = 10.sp, fontFamily = PlayerFontFamily, letterSpacing = 0.1.em,
            )
        }
    }
}

/** The next episode's card at the end of a series episode, with its countdown. */
@Composable
fun NextEpisodePrompt(ui: PlayerUiState, focused: MutableState<Boolean>) {
    // Nothing is drawn when there is no next episode.
    val next = ui.nextEpisode ?: return
    // The next episode's season and number come as a pair from the ui state.
    val (temporada, numero) = ui.temporadaYEpisodioSiguiente
    // The card's info combines the next episode's own fields with the current state's stream
    // address.
    val info = NextEpisodeInfo(
        next.id, temporada, numero, next.name, next.plot, ui.streamUrl, next.containerExtension, next.posterUrl,
    )
    // The countdown comes from the ui state, and the focus flag decides how the card draws its
    // focus.
    NextEpisodeCard(info, ui.autoplayCountdown, focused.value)
}
