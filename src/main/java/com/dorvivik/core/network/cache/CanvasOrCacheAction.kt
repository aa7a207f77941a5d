/*
 * Acts as a single (Any?) -> Any? function whose mode picks the job: modes 0 and 1 cast the
 * argument to SQLiteConnection, pass color and variant to a CatalogCacheDao_Impl series update,
 * and return its result. Any other mode casts the argument to DrawScope and draws a small icon
 * tinted by color and chosen by variant. Passing the wrong argument type for the mode makes the
 * cast throw ClassCastException.
 */
package com.dorvivik.core.network.cache

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.sqlite.SQLiteConnection

class CanvasOrCacheAction(
    val color: Long,
    val variant: Int,
    val mode: Int
) : (Any?) -> Any? {
    /**
     * Takes variant first and fixes mode at 2, so objects built this way always draw.
     */
    constructor(variant: Int, color: Long) : this(color, variant, 2)
    override fun invoke(sqlite: Any?): Any? {
        return when (mode) {
            0 -> { val variant = variant; CatalogCacheDao_Impl.markSeriesChanged(color, variant, sqlite as SQLiteConnection) }
            1 -> { val variant = variant; CatalogCacheDao_Impl.backfillSeriesAdded(color, variant, sqlite as SQLiteConnection) }
            else -> {
                val scope = sqlite as DrawScope
                // Todas las medidas se toman del ancho del lienzo.
                val w = scope.size.width
                // Reinterprets the Long's bits as Compose's packed Color value, not as an ARGB
                // Int.
                val tint = Color(color.toULong())
                with(scope) {
                    when (variant) {
                        0 -> {
                            // Visto: halo relleno y una marca de verificación.
                            drawCircle(color = tint.copy(alpha = 0.14f), radius = 0.42f * w)
                            val grosor = 1.dp.toPx()
                            // Corner of the check mark; at w = 100 the stroke runs from (31, 50)
                            // to (44, 63) to (69, 37).
                            val codo = Offset(w * 0.44f, w * 0.63f)
                            drawLine(tint, Offset(0.31f * w, 0.5f * w), codo, grosor)
                            drawLine(tint, codo, Offset(0.69f * w, w * 0.37f), grosor)
                        }
                        1 -> {
                            // En progreso: anillo tenue y un arco de un cuarto de vuelta.
                            drawCircle(
                                color = tint.copy(alpha = 0.25f),
                                radius = 0.38f * w,
                                style = Stroke(width = 1.2.dp.toPx())
                            )
                            // The arc's square spans 0.12w to 0.88w, so its radius of 0.38w
                            // matches the ring. It starts at the top and sweeps a quarter turn
                            // clockwise.
                            val margen = 0.12f * w
                            val lado = w * 0.76f
                            drawArc(
                                tint, -90f, 90f, false, Offset(margen, margen), Size(lado, lado),
                                style = Stroke(width = 1.2.dp.toPx(), cap = StrokeCap.Round)
                            )
                        }
                        else -> {
                            // Resto: solo un contorno tenue.
                            drawCircle(
                                color = Color.c.copy(alpha = 0.18f),
                                radius = w * 0.38f,
                                style = Stroke(width = 1.dp.toPx())
                            )
                        }
                    }
                }
                Unit
            }
        }
    }
}
