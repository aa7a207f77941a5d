/*
 * Draws the playback overlay: dark gradients at the top and bottom, a header with a content-type
 * label, title, optional episode title and clock, and a footer with the seek bar, times, transport
 * buttons, option chips and a remote-control hint. PlayerControls keeps no remembered state of its
 * own. Every value comes from the PlayerUiState, the offered ControlFocus options, the selected
 * one and the optional seekState. That seekState drives both the seek bar and which skip button is
 * enabled.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.ui4.Medidas
import app.ui4.ThemeColors
import app.player.ActionButton as ControlButton
import app.player.ActionChip as ChipLabel
import app.player.cleanTitle as playerTitle
import app.player.formatDuration as formatTime
import androidx.compose.ui.graphics.Color.Companion.Black as ScrimColor
import app.ui4.ThemeColors.muted as SubtitleColor
import app.ui4.ThemeColors.muted as RemainingTimeColor

@Composable
fun PlayerControls(
    ui: PlayerUiState,
    options: List<ControlFocus>,
    selected: ControlFocus,
    seekState: ViewState?
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // Null when no seek is active. Then both skip buttons below are disabled, because null is
        // neither false nor true.
        val forward = seekState?.forward

        // Top and bottom scrims
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(110.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(ScrimColor.copy(alpha = 0.85f), Color.Transparent)
                    )
                )
        )

        // The bottom gradient is taller and more opaque than the top one, matching the larger
        // block of controls drawn over it.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(190.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, ScrimColor.copy(alpha = 0.92f))
                    )
                )
        )

        // Title block and clock
        Row(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .padding(
                    start = Medidas.margenHorizontal,
                    top = Medidas.margenSuperior,
                    end = Medidas.margenHorizontal
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Weight 1f gives the text column all width left after the clock, so long titles
            // ellipsize instead of pushing the clock off screen.
            Column(modifier = Modifier.weight(1f)) {
                // Series get season and episode numbers only when both are positive; with
                // temporada 2 and episodio 0 the label is plain SERIE. Any contentType other than
                // series or live falls through to the film label, which gets the year appended
                // only when the year is not blank.
                val label: String? = when {
                    ui.contentType == "series" && ui.temporada > 0 && ui.episodio > 0 ->
                        "SERIE \u00b7 T${ui.temporada} \u00b7 E${ui.episodio}"
                    ui.contentType == "series" -> "SERIE"
                    ui.contentType == "live" -> "EN DIRECTO"
                    !ui.year.isNullOrBlank() -> "PEL\u00cdCULA \u00b7 ".plus(ui.year)
                    else -> "PEL\u00cdCULA"
                }

                if (label != null) {
                    Text(
                        text = label,
                        color = ThemeColors.softRed,
                        fontSize = 10.sp,
                        fontFamily = PlayerFontFamily,
                        letterSpacing = 0.22.em
                    )
                    Spacer(Modifier.height(4.dp))
                }

                Text(
                    text = playerTitle(ui),
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Black,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // The episode subtitle and its spacer appear only for a non-blank tituloEpisodio,
                // so films keep a compact header.
                if (!ui.tituloEpisodio.isBlank()) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = ui.tituloEpisodio,
                        color = SubtitleColor,
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

            // The clock sits at the top end of the row because of the SpaceBetween arrangement.
            ClockLabel()
        }

        // Progress, transport controls and options
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(
                    start = Medidas.margenHorizontal,
                    end = Medidas.margenHorizontal,
                    bottom = Medidas.margenSuperior
                )
        ) {
            // The fraction of playback elapsed. For example, positionMs 30000 with durationMs
            // 120000 gives 0.25. A duration of zero or below yields 0f instead of dividing by
            // zero.
            val progress = if (ui.durationMs > 0L) ui.positionMs.toFloat() / ui.durationMs else 0f

            // SeekBar receives the active seek state and total duration alongside the fraction so
            // it can render the seek over the playback position.
            SeekBar(progress, viewState = seekState, totalMs = ui.durationMs)
            Spacer(Modifier.height(5.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = formatTime(ui.positionMs),
                    color = Color.White,
                    fontSize = 11.sp,
                    fontFamily = PlayerFontFamily
                )
                // Remaining and total times appear only once a positive duration is known.
                if (ui.durationMs > 0L) {
                    // Floored at zero so a position past the end never shows a negative time. For
                    // example, durationMs 100000 with positionMs 103000 gives 0.
                    val remaining = (ui.durationMs - ui.positionMs).coerceAtLeast(0L)
                    Text(
                        text = "\u2212" + formatTime(remaining) + "   \u00b7   " + formatTime(ui.durationMs),
                        color = RemainingTimeColor,
                        fontSize = 11.sp,
                        fontFamily = PlayerFontFamily
                    )
                }
            }

            Spacer(Modifier.height(13.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Skip buttons are never drawn as selected. Each one is enabled only while a
                    // seek in its own direction is in progress.
                    ControlButton(ControlIcon.ATRAS_10, false, enabled = forward == false)
                    // The central button shows the pause icon while playing and the play icon in
                    // any other state. It is always enabled and is highlighted when PAUSA is the
                    // selected focus.
                    val playIcon = if (ui.state == PlaybackState.PLAYING) ControlIcon.PAUSA else ControlIcon.PLAY
                    ControlButton(playIcon, selected == ControlFocus.PAUSA, true)
                    ControlButton(ControlIcon.ADELANTE_10, false, enabled = forward == true)
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // PAUSA is removed here because the central transport button already
                    // represents it. The chips follow the order of options, and each is
                    // highlighted when it equals the selected focus.
                    for (option in options.filter { it != ControlFocus.PAUSA }) {
                        when (option) {
                            // This branch does nothing, since PAUSA entries were already filtered
                            // out above.
                            ControlFocus.PAUSA -> {}
                            ControlFocus.SIGUIENTE ->
                                ChipLabel(ControlIcon.SIGUIENTE, "Siguiente episodio", selected == option)
                            ControlFocus.AUDIO ->
                                ChipLabel(ControlIcon.SUBTITULOS, "Audio y subt\u00edtulos", selected == option)
                            ControlFocus.FORMATO ->
                                ChipLabel(ControlIcon.FORMATO, "Formato", selected == option)
                        }
                    }
                }
            }

            // The hint below is a single line that ellipsizes on narrow screens rather than
            // wrapping into the controls.
            Spacer(Modifier.height(9.dp))

            // Remote-control hint
            Text(
                text = "\u25c0 \u25b6 10 S \u00b7 MANT\u00c9N PARA AVANZAR R\u00c1PIDO   \u00b7   TECLAS DEL MANDO: PLAY, PAUSA, AVANCE, RETROCESO",
                color = HintColor,
                fontSize = 10.sp,
                fontFamily = PlayerFontFamily,
                letterSpacing = 0.1.em,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
