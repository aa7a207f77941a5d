/*
 * Draws the player's control icons and the seek bar's track during a seek. drawStatusIcon scales
 * each icon to the canvas size, so the caller's canvas decides the icon's size. ProgressTrack
 * reads fractions of the track's width from the seek segment and the seek mode from the view
 * state.
 */
package app.player

import androidx.compose.runtime.Composable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import app.ui4.ColorUtils

/** The icons of the player's round buttons and chips. */
enum class ControlIcon { PLAY, PAUSA, ATRAS_10, ADELANTE_10, SIGUIENTE, SUBTITULOS, FORMATO, CHECK }

/** Draws [icon] over the whole canvas in [tint]: one plain shape each. */
fun DrawScope.drawStatusIcon(icon: ControlIcon, tint: Color) {
    val w = size.width
    val h = size.height
    // Each triangle spans the full height between x = left and x = right. When pointsRight is
    // true, the apex is at the right edge's middle. For example, on a 40×40 canvas PLAY gives the
    // points (6,0), (36,20), (6,40).
    fun triangle(left: Float, right: Float, pointsRight: Boolean) = Path().apply {
        if (pointsRight) {
            moveTo(left, 0f); lineTo(right, h / 2f); lineTo(left, h)
        } else {
            moveTo(right, 0f); lineTo(left, h / 2f); lineTo(right, h)
        }
        close()
    }
    when (icon) {
        ControlIcon.PLAY -> drawPath(triangle(w * 0.15f, w * 0.9f, true), tint)
        ControlIcon.PAUSA -> {
            // Two bars each a quarter of the width wide, at 15% and 60%, so they leave a 20% gap
            // in the middle.
            drawRect(tint, Offset(w * 0.15f, 0f), Size(w * 0.25f, h))
            drawRect(tint, Offset(w * 0.6f, 0f), Size(w * 0.25f, h))
        }
        ControlIcon.ATRAS_10 -> {
            // Two left-pointing triangles side by side, each half the width. ADELANTE_10 below
            // mirrors them to point right.
            drawPath(triangle(0f, w / 2f, false), tint)
            drawPath(triangle(w / 2f, w, false), tint)
        }
        ControlIcon.ADELANTE_10 -> {
            drawPath(triangle(0f, w / 2f, true), tint)
            drawPath(triangle(w / 2f, w, true), tint)
        }
        ControlIcon.SIGUIENTE -> {
            // A triangle over the first 75% and a bar over the last 20%, with a 5% gap between
            // them.
            drawPath(triangle(0f, w * 0.75f, true), tint)
            drawRect(tint, Offset(w * 0.8f, 0f), Size(w * 0.2f, h))
        }
        ControlIcon.SUBTITULOS -> {
            // An outlined box covering the middle 70% of the height, with a filled bar in its
            // lower part as the text line.
            drawRect(tint, Offset(0f, h * 0.15f), Size(w, h * 0.7f), style = Stroke(1.5.dp.toPx()))
            drawRect(tint, Offset(w * 0.2f, h * 0.55f), Size(w * 0.6f, h * 0.12f))
        }
        ControlIcon.FORMATO -> drawRect(tint, Offset(0f, h * 0.2f), Size(w, h * 0.6f), style = Stroke(1.5.dp.toPx()))
        // Three points stroked as an open line with round caps; the path is never closed, so it
        // reads as a tick.
        ControlIcon.CHECK -> drawPath(
            Path().apply { moveTo(w * 0.1f, h * 0.55f); lineTo(w * 0.4f, h * 0.85f); lineTo(w * 0.9f, h * 0.2f) },
            tint,
            style = Stroke(1.5.dp.toPx(), cap = StrokeCap.Round)
        )
    }
}

/**
 * The seek bar's track while a seek runs: the played part up to [segment]'s start, the span the
 * seek covers up to its end in the accent colour, and a dot where the seek lands.
 */
@Composable
fun ProgressTrack(segment: SubtitleSegment, viewState: ViewState) {
    // Read here because it is a composable call and can't be made inside the Canvas draw block.
    val accent = ColorUtils.currentColor()
    Canvas(Modifier.fillMaxWidth().height(12.dp)) {
        val y = size.height / 2f
        // The layers are drawn in order and each one covers the one before: the dim full track,
        // then white up to the start, then accent from the start to the end, then the dot.
        drawLine(Color.White.copy(alpha = 0.16f), Offset(0f, y), Offset(size.width, y), strokeWidth = 4f)
        // The segment values are fractions of the width. For example, with a width of 1000 px and
        // a start of 0.3, the white part ends at 300 px.
        drawLine(Color.White, Offset(0f, y), Offset(size.width * segment.start, y), strokeWidth = 4f)
        drawLine(accent, Offset(size.width * segment.start, y), Offset(size.width * segment.end, y), strokeWidth = 4f)
        // The dot takes the accent colour in RAPIDO mode and is white in every other mode.
        drawCircle(if (viewState.mode == SeekMode.RAPIDO) accent else Color.White, 5.dp.toPx(), Offset(size.width * segment.dot, y))
    }
}
