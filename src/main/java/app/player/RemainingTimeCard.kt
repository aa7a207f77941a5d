/*
 * Draws a thin playback track with the watched fraction filled in, then a row with elapsed time on
 * the left and time left on the right. The early return on a non-positive total also keeps the
 * division below away from zero.
 */
package app.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.Text as TransportEditText
import app.player.TimeFormatter.formatDuration
import app.ui4.ColorUtils
import app.ui4.Colores

/**
 * Progress bar plus watched time and time left for a title with a known
 * duration. Draws nothing while the total is unknown.
 */
@Composable
fun RemainingTimeCard(totalMs: Long, watchedMs: Long) {
    if (totalMs <= 0L) return

    // Watched time past the total, or negative watched time, is clamped. For example, 90_000 over
    // 60_000 gives 1.5, which becomes a full bar.
    val fraction = (watchedMs.toFloat() / totalMs).coerceIn(0.0f, 1.0f)

    Spacer(modifier = Modifier.height(14.dp))
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(4.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(Color.White.copy(alpha = 0.1f))
    ) {
        // The fill takes the same height and corners as the track, and its width is the fraction
        // of the track's width.
        Box(
            modifier = Modifier
                .fillMaxWidth(fraction)
                .height(4.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(ColorUtils.accent())
        )
    }
    Spacer(modifier = Modifier.height(5.dp))
    Row(modifier = Modifier.fillMaxWidth()) {
        // ── Tiempo de reproducción actual ───────────────────────────────
        TransportEditText(
            text = formatDuration(watchedMs),
            color = Colores.leyenda,
            fontSize = 8.5.sp,
            fontFamily = PlayerFontFamily,
        )
        // The weighted spacer pushes the time-left text to the right edge.
        Spacer(modifier = Modifier.weight(1.0f))
        // Time left, rounded up to whole minutes and never below one.
        var remainingMin = (totalMs - watchedMs + 59_999L) / 60_000L
        // When watched reaches or passes the total, the division gives zero or less. For example,
        // -1_000 + 59_999 = 58_999, which divides to 0, so the floor of one minute applies.
        if (remainingMin < 1L) {
            remainingMin = 1L
        }
        // A count of 125 minutes shows "2 H 5 MIN", 120 shows "2 H", and 45 shows "45 MIN".
        val hours = remainingMin / 60
        val minutes = remainingMin % 60
        TransportEditText(
            text = (if (remainingMin == 1L) "QUEDA " else "QUEDAN ") + when {
                hours == 0L -> "$minutes MIN"
                minutes == 0L -> "$hours H"
                else -> "$hours H $minutes MIN"
            },
            color = Colores.leyenda,
            fontSize = 8.5.sp,
            fontFamily = PlayerFontFamily,
        )
    }
}
