/*
 * Renders the player's loading overlay. A once-a-second clock measures how long loading has lasted
 * since startedAt, and that time picks a phase. The recovery source, or failing that the phase,
 * picks a headline and an optional detail line. A card then shows them with a spinner, and a
 * report chip under narrow conditions.
 */
package app.player

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.ColorUtils.accent as AccentColor
import app.ui4.ButtonStyle
import app.ui4.styledLabel as ChipLabel
import app.ui4.Text
import app.vpn.ChannelSource
import app.livetv.ChPhase as LoadPhase
import app.ui4.ThemeColors.background as OverlayBackground
import app.ui4.ThemeColors.neutral as OverlayTitleColor
import app.ui4.ThemeColors.muted as OverlayDetailColor
import kotlinx.coroutines.delay

/** Capa de estado/carga del reproductor: según la fuente de recuperación y el
 *  tiempo que lleva esperando elige título y mensaje. */
@Composable
internal fun PlayerStatusContent(
    startedAt: Long,
    source: ChannelSource?,
    canReport: Boolean
) {
    // Seeded with the current uptime clock, so the first frame already has a correct elapsed time.
    // elapsedRealtime ignores wall-clock changes.
    val now = remember { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    // Keyed on startedAt, so a new start time restarts the ticker. The loop ends only when the
    // effect leaves composition.
    LaunchedEffect(startedAt) {
        // Actualiza el reloj mientras se espera para que la fase avance.
        while (true) {
            delay(1_000)
            now.longValue = SystemClock.elapsedRealtime()
        }
    }
    // For example, a start 20,000 ms ago gives bufferMs 20,000, which is past 15,000 but under
    // 60,000, so the phase is TARDANDO.
    val bufferMs = now.longValue - startedAt
    // Thresholds are checked from largest down, because at 60,000 ms both conditions hold and the
    // longer wait must win.
    val phase = when {
        bufferMs >= 60_000L -> LoadPhase.NO_DISPONIBLE
        bufferMs >= 15_000L -> LoadPhase.TARDANDO
        else -> LoadPhase.CARGANDO
    }
    // RECONECTANDO and INSISTIENDO override the phase text entirely. Only null or any other source
    // falls through to the phase-based messages.
    val (primary, detail) = when (source) {
        ChannelSource.RECONECTANDO -> "Reconectando…" to
            null
        // Because + binds tighter than the infix to, each concatenated string is built before the
        // pair is formed.
        ChannelSource.INSISTIENDO -> "Sin respuesta del servidor " +
            "· Reintentando" to "Pulsa OK para reintentar ahora " +
            "· ATRÁS para salir"
        else -> when (phase) {
            LoadPhase.NO_DISPONIBLE -> "No arranca" to
                "Reintentando. ATRÁS para volver."
            LoadPhase.TARDANDO -> "Cargando…" to
                "Está tardando más de lo normal. " +
                "ATRÁS para volver."
            else -> "Cargando…" to null
        }
    }
    Box {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .width(420.dp)
                .background(OverlayBackground.copy(alpha = 0.72f), RoundedCornerShape(12.dp))
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = primary,
                color = OverlayTitleColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            // Detail is null for RECONECTANDO and for plain loading, so its spacer is skipped too
            // and the spinner sits closer to the title.
            if (detail != null) {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = detail,
                    color = OverlayDetailColor,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 16.sp
                )
            }
            Spacer(Modifier.height(12.dp))
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = AccentColor(),
                strokeWidth = 2.dp,
                trackColor = AccentColor().copy(alpha = 0.12f),
                strokeCap = StrokeCap.Butt
            )
            // The chip appears only after a minute and only with no recovery source, so it never
            // shows alongside the reconnect messages.
            if (canReport && source == null &&
                phase == LoadPhase.NO_DISPONIBLE
            ) {
                Spacer(Modifier.height(12.dp))
                ChipLabel(
                    texto = "Notificar incidencia",
                    ButtonStyle.CRISTAL,
                    true
                )
            }
        }
    }
}
