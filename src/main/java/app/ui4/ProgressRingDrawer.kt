/*
 * Paints a progress ring into a DrawScope: first a faint full-circle track, then a coloured arc
 * sized by fraction, both with the same 5 dp stroke.
 */
package app.ui4

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

// Anillo de progreso: pista tenue a todo el círculo y, encima, arco redondeado desde arriba según la fracción (0..1).
class ProgressRingDrawer(val color: Color, val fraction: Float) : (DrawScope) -> Unit {



	override fun invoke( ws: DrawScope) {
		val sw = with(ws) { 5.dp.toPx() }
		// Half the stroke is subtracted from the radius so the stroke's outer edge meets the
		// smaller side of the bounds instead of spilling past it. The arc's topLeft and size are
		// inset by the same half stroke.
		val radioArco = (ws.size.minDimension / 2f) - sw / 2f
		ws.drawCircle(
                color =
                        Color.White.copy(
                                alpha = 0.1f
                        ),
                radius = radioArco,
                style = Stroke(width = sw)
        )
		// Fraction is clamped, so 0.25 sweeps 90° clockwise from the top (-90°), and any value
		// above 1 draws a full ring.
		val den = (fraction).coerceIn(0f, 1f)
		val ark = den * 360f
		ws.drawArc(
                color = color,
                startAngle = -90f,
                sweepAngle = ark,
                useCenter =
                        false,
                topLeft = Offset(sw / 2f, sw / 2f),
                size = Size(ws.size.width - sw, ws.size.height - sw),
                style = Stroke(
                        width = sw,
                        cap = StrokeCap.Round
                )
        )
	}

}
