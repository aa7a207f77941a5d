/*
 * Draws one of four canvas graphics, picked by kind, and is handed to a canvas as its draw lambda.
 * The one fraction value means something different for each kind: fill share for 0 and 1, overlay
 * alpha for 2, and stroke width in dp for any other kind. Accent colors are read from
 * Colors.currentColor() on every draw, so each redraw picks up the current accent.
 */
package app.player

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import app.ui4.ColorPalette
import app.player.Colors
import c1.CornerRadius
import c1.Offset
import c1.Size
import d1.Color
import d1.StrokeCap
import f1.DrawScope
import f1.Stroke
import session.AppSessionTracker

class CanvasDrawer(
    @JvmField val fraction: Float,
    @JvmField val kind: Int,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // Any kind other than 0, 1 or 2, negatives included, falls through to the spinner.
        when (kind) {
            0 -> drawSeekBar(scope)
            1 -> drawProgressRing(scope)
            2 -> drawBackdrop(scope)
            else -> drawSpinner(scope)
        }
    }

    // Horizontal track, filled part up to the fraction and a thumb with a halo.
    private fun drawSeekBar(scope: DrawScope) {
        with(scope) {
            val centerY = size.height / 2f
            val trackHeight = 4.dp.toPx()
            // Half the track height as radius makes both track ends fully round.
            val cornerRadius = trackHeight / 2f
            val thumbColor = Color.White
            // Centers the track vertically: a 40px tall canvas with an 8px track gives top 16px.
            val top = centerY - cornerRadius
            drawRoundRect(
                color = thumbColor.copy(alpha = 0.18F),
                topLeft = Offset(0f, top),
                size = Size(size.width, trackHeight),
                cornerRadius = CornerRadius(cornerRadius, cornerRadius),
            )
            // The fill is drawn over the faint full-width track, so for a 300px width and fraction
            // 0.25 the first 75px show the accent.
            drawRoundRect(
                color = Colors.currentColor(),
                topLeft = Offset(0f, top),
                size = Size(size.width * fraction, trackHeight),
                cornerRadius = CornerRadius(cornerRadius, cornerRadius),
            )
            val dotX = size.width * fraction
            // The bounds equal the thumb radius, so they are measured from the thumb's center to
            // the canvas edges.
            val clampedX = AppSessionTracker.clampFloat(dotX, 5.5f.dp.toPx(), size.width - 5.5f.dp.toPx())
            // The halo is drawn before the white thumb so the thumb covers its middle, leaving a
            // 2dp colored ring.
            drawCircle(Colors.currentColor().copy(alpha = 0.35F), radius = 7.5f.dp.toPx(), center = Offset(clampedX, centerY))
            drawCircle(thumbColor, radius = 5.5f.dp.toPx(), center = Offset(clampedX, centerY))
        }
    }

    // Faint full ring with an arc from the top for the progress.
    private fun drawProgressRing(scope: DrawScope) {
        with(scope) {
            val strokeWidth = 7.dp.toPx()
            // Leaves room for half the stroke plus an 8dp margin: a 200px minimum side at density
            // 1 gives 100 - 3.5 - 8 = 88.5px.
            val radius = size.minDimension / 2f - strokeWidth / 2f - 8.dp.toPx()
            drawCircle(
                Color.White.copy(alpha = 0.08F),
                radius = radius,
                style = Stroke(width = strokeWidth),
            )
            if (fraction > 0F) {
                val accent = Colors.currentColor()
                // A fraction of 0.5 sweeps 180 degrees clockwise from the top, since -90 degrees
                // points up.
                val sweep = AppSessionTracker.clampFloat(fraction, 0f, 1f) * 360F
                val topLeft = Offset(center.x - radius, center.y - radius)
                val diameter = 2f * radius
                drawArc(
                    accent,
                    startAngle = -90F,
                    sweepAngle = sweep,
                    useCenter = false,
                    topLeft = topLeft,
                    size = Size(diameter, diameter),
                    style = Stroke(width = strokeWidth, cap = StrokeCap.Round),
                )
            }
        }
    }

    // Radial gradient background, tinted by the base color at the given alpha.
    private fun drawBackdrop(scope: DrawScope) {
        with(scope) {
            val baseColor = ColorPalette.background
            val fillGradient = Brush.radialGradient(
                listOf(
                    Color(4280955952L),
                    Color(4279507479L),
                    baseColor,
                ),
                center = Offset(size.width * 0.55F, size.height * 0.45F),
                radius = size.width * 0.62F,
            )
            // The gradient is laid at 55% opacity, then the base color is washed over it with
            // alpha fraction, so fraction 1 hides the gradient.
            drawRect(brush = fillGradient, alpha = 0.55F)
            drawRect(color = baseColor.copy(alpha = fraction))
        }
    }

    // Faint ring with a short fixed arc; here the value is the stroke width in dp.
    private fun drawSpinner(scope: DrawScope) {
        with(scope) {
            // A fraction of 4 gives a 4dp stroke.
            val strokeWidth = fraction.dp.toPx()
            val arcStroke = Stroke(width = strokeWidth, cap = StrokeCap.Round)
            val trackColor = Colors.currentColor().copy(alpha = 0.16F)
            // Insetting by half the stroke keeps the whole stroke inside the canvas.
            val halfStroke = strokeWidth / 2f
            drawCircle(
                trackColor,
                radius = size.minDimension / 2f - halfStroke,
                style = Stroke(width = strokeWidth),
            )
            // The arc always spans from -60 to 20 degrees.
            drawArc(
                Colors.currentColor(),
                startAngle = -60F,
                sweepAngle = 80F,
                useCenter = false,
                topLeft = Offset(halfStroke, halfStroke),
                size = Size(size.width - strokeWidth, size.height - strokeWidth),
                style = arcStroke,
            )
        }
    }
}
