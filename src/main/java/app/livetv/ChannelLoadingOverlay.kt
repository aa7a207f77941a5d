/*
 * Shows a translucent loading card for a channel being opened, fading it in and out over 200 ms.
 * The inner composable draws nothing until both a stream and a request time exist. It then
 * refreshes a clock every second and derives one of three phases from the time elapsed since the
 * request. From 6 s the phase adds a red hint, and in full screen a channel-switch label. After 30
 * s it swaps the title and can add a report button in full screen. Compact mode pins the card to
 * the right edge with a narrower maximum width.
 */
package app.livetv

import android.os.SystemClock
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.ButtonStyle
import app.ui4.styledLabel as NeonButton
import app.ui4.ThemeColors
import app.ui4.ThemeColors.primary as aquaLight
import com.dorvivik.core.model.UpstreamLiveStream
import app.livetv.CoverImage as ChannelIcon
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import kotlinx.coroutines.delay
import androidx.compose.ui.text.font.FontFamily.Companion.Monospace as labelFontFamily

/**
 * The loading card of the channel being opened, while [visible] and a request time is there:
 * [compact] beside the list, centred in full screen.
 */
@Composable
fun PlayerOverlay(
    visible: Boolean,
    stream: UpstreamLiveStream?,
    startTimeMs: Long?,
    compact: Boolean,
    modifier: Modifier?,
    canReportIssue: Boolean,
) {
    // A null modifier falls back to filling the screen.
    AnimatedVisibility(visible, modifier ?: Modifier.fillMaxSize(), fadeIn(tween(200)), fadeOut(tween(200))) {
        ChannelLoadingOverlay(stream, startTimeMs, compact, canReportIssue)
    }
}

/**
 * Capa de carga del canal: la fase depende del tiempo transcurrido desde que se pidió el canal.
 */
@Composable
private fun AnimatedVisibilityScope.ChannelLoadingOverlay(
    stream: UpstreamLiveStream?,
    startTimeMs: Long?,
    compact: Boolean,
    canReportIssue: Boolean,
) {
    // An early return leaves the animated content empty, so a missing stream or start time shows
    // nothing even while visible.
    val s = stream ?: return
    val t0 = startTimeMs ?: return
    // Remembered without a key, so a new t0 keeps the old reading until the next tick; a negative
    // difference then still counts as loading.
    var nowMs by remember { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    // Reloj que actualiza el tiempo transcurrido
    LaunchedEffect(t0) {
        // Changing t0 or leaving composition cancels this loop at the delay.
        while (true) {
            delay(1000)
            nowMs = SystemClock.elapsedRealtime()
        }
    }
    val elapsed = nowMs - t0
    // Bounds are inclusive: 5999 ms is CARGANDO, 6000 ms TARDANDO and 30000 ms NO_DISPONIBLE; with
    // one-second ticks a switch can appear up to about a second late.
    val phase = if (elapsed >= 30000L) ChPhase.NO_DISPONIBLE else if (elapsed >= 6000L) ChPhase.TARDANDO else ChPhase.CARGANDO
    // A null name becomes empty, so the title falls back to the generic wording when the name is
    // blank.
    val name = s.name ?: ""
    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .align(if (compact) Alignment.CenterEnd else Alignment.Center)
                .padding(end = if (compact) 40.dp else 0.dp)
                // Compacto: 300 dp; a pantalla completa, 420 dp
                .widthIn(max = if (compact) 300.dp else 420.dp)
                .background(ThemeColors.background.copy(alpha = 0.72f), RoundedCornerShape(12.dp))
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Logo del canal
            ChannelIcon(s.streamIcon, name, 44.dp, 8.dp, 8.sp)
            Spacer(Modifier.height(12.dp))
            Text(
                when (phase) {
                    // Only the last phase replaces the title; the first two both show the loading
                    // text.
                    ChPhase.NO_DISPONIBLE -> "Reconectando…"
                    else -> "Cargando ${if (name.isBlank()) "el canal" else name}…"
                },
                color = ThemeColors.neutral, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center, maxLines = 2,
            )
            // Only the middle phase yields a hint; a null skips both the hint and its spacer.
            val hint = when (phase) {
                ChPhase.CARGANDO -> null
                ChPhase.TARDANDO -> "Este canal está tardando en arrancar. ▲ ▼ para elegir otro."
                ChPhase.NO_DISPONIBLE -> null
            }
            if (hint != null) {
                Spacer(Modifier.height(6.dp))
                Text(
                    hint,
                    modifier = Modifier.width(380.dp),
                    color = ThemeColors.softRed,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 15.sp,
                )
            }
            Spacer(Modifier.height(12.dp))
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = aquaLight,
                strokeWidth = 2.dp,
                trackColor = aquaLight.copy(alpha = 0.12f),
                strokeCap = StrokeCap.Butt,
            )
            // The button needs permission, full-screen mode and the 30 s phase together.
            if (canReportIssue && !compact && phase == ChPhase.NO_DISPONIBLE) {
                Spacer(Modifier.height(12.dp))
                NeonButton("Notificar incidencia", ButtonStyle.CRISTAL, true)
            }
            // Recuerda que se puede cambiar de canal desde aquí
            if (!compact && phase != ChPhase.CARGANDO) {
                // Shown from 6 s onward and never in compact mode.
                Spacer(Modifier.height(10.dp))
                Text(
                    "◀▶ CANALES", fontSize = 8.sp,
                    color = aquaLight, fontFamily = labelFontFamily, letterSpacing = 0.14.sp,
                )
            }
        }
    }
}
