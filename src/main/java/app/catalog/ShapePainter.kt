/*
 * Draws a heart into whatever DrawScope it is invoked with, so it can be passed anywhere a draw
 * lambda is expected; the shape scales with the canvas and is either filled or outlined.
 */
package app.catalog

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

class ShapePainter(
    val filled: Boolean,
    val color: androidx.compose.ui.graphics.Color,
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        drawScope.apply {
            val w = size.width
            val h = size.height
            // Heart-shaped path scaled to the canvas size
            val path = Path().apply {
                // Starts at the bottom tip; on a 100×100 canvas that is (50, 90), and the two
                // lobes meet at the top notch (50, 24).
                moveTo(w * 0.5f, h * 0.9f)
                cubicTo(w * 0.1f, h * 0.62f, 0f, h * 0.35f, w * 0.1f, h * 0.18f)
                cubicTo(w * 0.22f, 0f, w * 0.45f, h * 0.05f, w * 0.5f, h * 0.24f)
                cubicTo(w * 0.55f, h * 0.05f, w * 0.78f, 0f, w * 0.9f, h * 0.18f)
                cubicTo(w * 1.0f, h * 0.35f, w * 0.9f, h * 0.62f, w * 0.5f, h * 0.9f)
                close()
            }
            // The filled case paints with ThemeColors.colorBackground, so color only affects the
            // outline.
            if (filled) {
                drawPath(path, color = ThemeColors.colorBackground)
            } else {
                drawPath(
                    path,
                    color = color,
                    style = Stroke(width = 1.1.dp.toPx(), join = StrokeJoin.Round)
                )
            }
        }
    }
}
