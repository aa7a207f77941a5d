/*
 * Draws a 380dp side panel on the right edge of the player that lists audio tracks, subtitle
 * options and the picture format, all read from PlayerUiState. A row shows as focused when the
 * given FocusTarget equals the (section, index) pair built for that row. The panel only displays
 * state and never moves focus or changes a selection. Audio rows use index 0 upward, subtitle rows
 * keep index 0 for "No", and the format options are 0 for fit and 1 for fill.
 */
package app.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import app.vpn.ImageMode as ScaleMode
import app.player.InfoCard as TrackOptionRow
import app.player.SectionHeader as SectionTitle
import app.player.TrackChip as FormatOption
import app.player.TrackZone as PanelSection
import app.ui4.Medidas
import app.ui4.ThemeColors
import app.player.PlayerFontFamily as PanelFontFamily

/** Panel lateral con las pistas de audio, los subtítulos y el formato de la imagen. */
@Composable
fun BoxScope.AudioSubtitlesContent(state: PlayerUiState, focused: FocusTarget?) {
    // The gradient spans the full 380dp because background comes before padding. It starts at
    // alpha 0.2 and reaches 0.96 at 18% of the width (about 68dp), so the video shows faintly
    // through the left edge.
    Box(
        modifier = Modifier
            .align(Alignment.CenterEnd)
            .width(380.dp)
            .fillMaxHeight()
            .background(
                Brush.horizontalGradient(
                    0.0f to PanelBackground.copy(alpha = 0.2f),
                    0.18f to PanelBackground.copy(alpha = 0.96f),
                    1.0f to Color(0xFF0A0F0C),
                )
            )
            .padding(start = 36.dp, top = Medidas.margenSuperior, end = Medidas.margenHorizontal, bottom = Medidas.margenSuperior)
    ) {
        Column(Modifier.fillMaxWidth()) {
            Text(
                "AUDIO Y SUBT\u00CDTULOS",
                color = ThemeColors.softRed,
                fontSize = 10.sp,
                fontFamily = PanelFontFamily,
                letterSpacing = 0.24.sp,
            )
            Spacer(Modifier.height(15.dp))
            // The audio and subtitle columns split the width equally through weight 1f, with a
            // 15dp gap between them.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(15.dp)) {
                Column(Modifier.weight(1f)) {
                    SectionTitle("AUDIO")
                    // With no audio tracks, a muted placeholder text is drawn in place of rows,
                    // and no AUDIO index can match the focus.
                    if (state.pistasAudio.isEmpty()) {
                        Text(
                            "La del archivo",
                            Modifier.padding(horizontal = 9.dp),
                            color = ThemeColors.muted,
                            fontSize = 11.sp,
                        )
                    }
                    // The focus index equals the list index, so FocusTarget(AUDIO, 0) is the first
                    // track. The selected mark comes from track.elegida and is separate from
                    // focus.
                    state.pistasAudio.forEachIndexed { index, track ->
                        TrackOptionRow(
                            track.nombre,
                            track.detalle,
                            track.elegida,
                            focused == FocusTarget(PanelSection.AUDIO, index),
                        )
                    }
                }
                Column(Modifier.weight(1f)) {
                    SectionTitle("SUBT\u00CDTULOS")
                    // The "No" row is always present and shows as selected when state.subtitulosNo
                    // is true. With two subtitle tracks, the focusable indices are 0, 1 and 2.
                    TrackOptionRow(
                        "No",
                        "Solo las escenas en otro idioma",
                        state.subtitulosNo,
                        focused == FocusTarget(PanelSection.SUBTITULOS, 0),
                    )
                    // El índice 0 es la opción "No"; las pistas empiezan en 1.
                    state.pistasSubtitulos.forEachIndexed { index, track ->
                        TrackOptionRow(
                            track.nombre,
                            track.detalle,
                            track.elegida,
                            focused == FocusTarget(PanelSection.SUBTITULOS, index + 1),
                        )
                    }
                }
            }
            Spacer(Modifier.height(20.dp))
            // A 0.5dp line at 8% white separates the track lists from the format section.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(Color.White.copy(alpha = 0.08f))
            )
            Spacer(Modifier.height(13.dp))
            SectionTitle("FORMATO DE LA IMAGEN")
            Row(Modifier.padding(horizontal = 9.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Only AJUSTADO counts as fit, and any other modoImagen marks "Llenar pantalla",
                // so exactly one of the two options is shown as selected.
                val fit = state.modoImagen == ScaleMode.AJUSTADO
                FormatOption("Ajustada", fit, focused == FocusTarget(PanelSection.FORMATO, 0))
                FormatOption("Llenar pantalla", !fit, focused == FocusTarget(PanelSection.FORMATO, 1))
            }
        }
        // Only the exact string "series" gets the series wording, and any other contentType shows
        // the movie text.
        val footer = if (state.contentType == "series") {
            "SOLO PARA ESTA SERIE   \u00B7   ATR\u00C1S CIERRA"
        } else {
            "SOLO PARA ESTA PEL\u00CDCULA   \u00B7   ATR\u00C1S CIERRA"
        }
        // The footer is aligned to BottomStart of the outer Box, inside its padding, so it stays
        // at the bottom whatever the height of the column above.
        Text(
            footer,
            Modifier.align(Alignment.BottomStart),
            color = HintColor,
            fontSize = 10.sp,
            fontFamily = PanelFontFamily,
            letterSpacing = 0.1.sp,
        )
    }
}
