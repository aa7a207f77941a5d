/*
 * Dispatches on kind to one of three uses of the stored Long. Kinds 0 to 10 pass it with the
 * argument to CatalogCacheDao_Impl helpers, and kinds 16 and 17 do small arithmetic on it. Every
 * other kind, including any value above 21 or below 0, casts the argument to DrawScope and paints
 * a small glyph tinted with the Long read as a packed Compose Color. Shapes are placed by
 * fractions of the canvas, so they scale with it, while dp stroke widths follow screen density.
 */
package com.dorvivik.core.network.cache

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import icons.drawSector

/**
 * One instance serves one kind, and p1 must have the type that kind casts to; a mismatch throws
 * ClassCastException.
 */
internal class CacheIconPainter(
    private val color: Long,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> return CatalogCacheDao_Impl.deleteStaleSeries(color, p1 as m4.a_2)
            1 -> return CatalogCacheDao_Impl.deleteStaleVod(color, p1 as m4.a_2)
            2 -> return CatalogCacheDao_Impl.cleanOldEpg(color, p1 as m4.a_2)
            3 -> return CatalogCacheDao_Impl.canalesConFuturo(color, p1 as m4.a_2)
            4 -> return CatalogCacheDao_Impl.getVodsPendingTmdb(color, p1 as m4.a_2)
            5 -> return CatalogCacheDao_Impl.getSeriesParaTmdb(color, p1 as m4.a_2)
            6 -> return CatalogCacheDao_Impl.countEpgChannels(color, p1 as m4.a_2)
            7 -> return CatalogCacheDao_Impl.podarDiario(color, p1 as m4.a_2)
            8 -> return CatalogCacheDao_Impl.countChannelsWithFutureEpg(color, p1 as m4.a_2)
            9 -> return CatalogCacheDao_Impl.countFutureNuevaProgrammes(color, p1 as m4.a_2)
            10 -> return CatalogCacheDao_Impl.countChannelsWithProgrammeNow(color, p1 as m4.a_2)
            // Outlined rectangle from y 0.44h to 0.90h, capped by an arc: starting at 180° and
            // sweeping 180° clockwise traces the oval's upper half, which ends at y 0.42h, just
            // above the rectangle.
            11 -> with(p1 as DrawScope) {
                val w = size.width
                val h = size.height
                val tint = Color(color.toULong())
                drawRoundRect(
                    color = tint,
                    topLeft = Offset(w * 0.2f, h * 0.44f),
                    size = Size(w * 0.6f, h * 0.46f),
                    cornerRadius = CornerRadius(1.5f, 1.5f),
                    style = Stroke(width = 1.dp.toPx()),
                )
                drawArc(
                    color = tint,
                    startAngle = 180f,
                    sweepAngle = 180f,
                    useCenter = false,
                    topLeft = Offset(w * 0.33f, h * 0.12f),
                    size = Size(w * 0.34f, h * 0.6f),
                    style = Stroke(width = 1.dp.toPx()),
                )
                return Unit
            }
            12 -> with(p1 as DrawScope) {
                val w = size.width
                val h = size.height
                val tint = Color(color.toULong())
                val strokePx = 1.1.dp.toPx()
                // A 290° arc from 200° leaves a 70° gap from 130° to 200° on the left of the ring;
                // it starts near (0.14w, 0.37h), just under the corner of the L drawn by the next
                // two lines.
                drawArc(
                    color = tint,
                    startAngle = 200f,
                    sweepAngle = 290f,
                    useCenter = false,
                    topLeft = Offset(w * 0.12f, h * 0.12f),
                    size = Size(w * 0.76f, h * 0.76f),
                    style = Stroke(width = strokePx, cap = StrokeCap.Round),
                )
                drawLine(
                    tint,
                    Offset(w * 0.14f, h * 0.05f), Offset(w * 0.14f, h * 0.34f),
                    strokePx,
                )
                drawLine(
                    tint,
                    Offset(w * 0.14f, h * 0.34f), Offset(w * 0.42f, h * 0.34f),
                    strokePx,
                )
                return Unit
            }
            13 -> with(p1 as DrawScope) {
                val w = size.width
                val h = size.height
                val tint = Color(color.toULong())
                val strokePx = 1.3.dp.toPx()
                // Two segments meeting at (0.2w, 0.5h) form a chevron pointing left.
                drawLine(
                    tint,
                    Offset(w * 0.8f, h * 0.12f), Offset(w * 0.2f, h * 0.5f),
                    strokePx,
                )
                drawLine(
                    tint,
                    Offset(w * 0.2f, h * 0.5f), Offset(w * 0.8f, h * 0.88f),
                    strokePx,
                )
                return Unit
            }
            14 -> with(p1 as DrawScope) {
                val w = size.width
                val h = size.height
                val path = Path().apply {
                    moveTo(w * 0.09f, h * 0.08f)
                    lineTo(w * 0.91f, h * 0.5f)
                    lineTo(w * 0.09f, h * 0.92f)
                    close()
                }
                drawPath(path, Color(color.toULong()))
                return Unit
            }
            15 -> with(p1 as DrawScope) {
                val w = size.width
                val h = size.height
                val tint = Color(color.toULong())
                val strokePx = 1.1.dp.toPx()
                // A short leg down to (0.38w, 0.85h), then a longer leg up to the top right,
                // forming a tick.
                drawLine(
                    tint,
                    Offset(w * 0.1f, h * 0.55f), Offset(w * 0.38f, h * 0.85f),
                    strokePx,
                )
                drawLine(
                    tint,
                    Offset(w * 0.38f, h * 0.85f), Offset(w * 0.92f, h * 0.15f),
                    strokePx,
                )
                return Unit
            }
            // Takes the byte starting p1 bits up and returns it in decimal; color 0x1234 with p1 =
            // 8 gives 0x12, the string "18".
            16 -> return ((color shr (p1 as Int)) and 0xFFL).toString()
            17 -> {
                val it = p1 as Map.Entry<*, *>
                // True when the Long exceeds the entry's value by at least 900000 (15·60·1000);
                // 1000000 minus 50000 is 950000, so true, while a difference of 899999 or a
                // negative one gives false. The value must be a Number.
                val diff = color - (it.value as Number).toLong()
                if (java.lang.Long.compare(diff, 15L * 60 * 1000) >= 0) return true
                return false
            }
            18 -> with(p1 as DrawScope) {
                val w = size.width
                val h = size.height
                val tint = Color(color.toULong())
                val strokePx = 1.dp.toPx()
                // A closed outline: a rectangle from x 0.33w to 0.95w whose left side becomes a
                // point at (0.05w, 0.5h); the two crossing lines after it draw an X centred at
                // (0.6w, 0.5h).
                val path = Path().apply {
                    moveTo(w * 0.33f, h * 0.05f)
                    lineTo(w * 0.95f, h * 0.05f)
                    lineTo(w * 0.95f, h * 0.95f)
                    lineTo(w * 0.33f, h * 0.95f)
                    lineTo(w * 0.05f, h * 0.5f)
                    close()
                }
                drawPath(
                    path = path,
                    color = tint,
                    style = Stroke(
                        width = strokePx,
                        cap = StrokeCap.Round,
                        join = StrokeJoin.Round,
                    ),
                )
                drawLine(
                    start = Offset(w * 0.47f, h * 0.3f),
                    end = Offset(w * 0.73f, h * 0.7f),
                    color = tint,
                    strokeWidth = strokePx,
                )
                drawLine(
                    start = Offset(w * 0.73f, h * 0.3f),
                    end = Offset(w * 0.47f, h * 0.7f),
                    color = tint,
                    strokeWidth = strokePx,
                )
                return Unit
            }
            19 -> with(p1 as DrawScope) {
                // Coordinates on a 24-unit grid scaled to the canvas width
                val u = size.width / 24f
                val path = Path().apply {
                    moveTo(5 * u, 21 * u)
                    lineTo(5 * u, 4 * u)
                    // This moveTo starts a second subpath, so the flag is its own open contour; it
                    // is not closed and ends back on the pole at (5, 12).
                    moveTo(5 * u, 4 * u)
                    lineTo(17 * u, 4 * u)
                    lineTo(14.5f * u, 8 * u)
                    lineTo(17 * u, 12 * u)
                    lineTo(5 * u, 12 * u)
                }
                drawPath(
                    path = path,
                    color = Color(color.toULong()),
                    style = Stroke(
                        width = 2.2f * u,
                        cap = StrokeCap.Round,
                        join = StrokeJoin.Round,
                    ),
                )
                return Unit
            }
            20 -> with(p1 as DrawScope) {
                val w = size.width
                val h = size.height
                val path = Path().apply {
                    // Six cubics trace a heart: from the bottom point up the left lobe, down into
                    // the notch at (0.5w, 0.15h), over the right lobe and back to the bottom;
                    // drawPath fills it.
                    moveTo(w * 0.5f, h * 0.9f)
                    cubicTo(w * 0.5f, h * 0.9f, w * 0f, h * 0.62f, w * 0f, h * 0.3f)
                    cubicTo(w * 0f, h * 0.12f, w * 0.12f, h * 0f, w * 0.29f, h * 0f)
                    cubicTo(w * 0.39f, h * 0f, w * 0.46f, h * 0.06f, w * 0.5f, h * 0.15f)
                    cubicTo(w * 0.54f, h * 0.06f, w * 0.61f, h * 0f, w * 0.71f, h * 0f)
                    cubicTo(w * 0.88f, h * 0f, w * 1f, h * 0.12f, w * 1f, h * 0.3f)
                    cubicTo(w * 1.0f, h * 0.62f, w * 0.5f, h * 0.9f, w * 0.5f, h * 0.9f)
                    close()
                }
                drawPath(path, Color(color.toULong()))
                return Unit
            }
            21 -> with(p1 as DrawScope) {
                val tint = Color(color.toULong())
                // With no radius or centre given, drawCircle uses half the smaller side and the
                // canvas centre, leaving a faint 14% alpha disc behind the tick.
                drawCircle(color = tint.copy(alpha = 0.14f))
                val w = size.width
                val strokePx = 1.2.dp.toPx()
                // Both coordinates scale by width, so the tick assumes a square canvas; on a
                // taller one it sits nearer the top.
                drawLine(
                    tint,
                    Offset(w * 0.29f, w * 0.52f), Offset(w * 0.44f, w * 0.67f),
                    strokePx,
                )
                drawLine(
                    tint,
                    Offset(w * 0.44f, w * 0.67f), Offset(w * 0.71f, w * 0.37f),
                    strokePx,
                )
                return Unit
            }
            else -> with(p1 as DrawScope) {
                val w = size.width
                val h = size.height
                // 1.8 units of a 24-unit grid
                val strokeWidth = w * 0.074999996f
                val tint = Color(color.toULong())

                // Rounded rectangle from grid units 3 to 21 across and 5 to 17 down, with a 2-unit
                // corner radius taken from width.
                drawRoundRect(
                    color = tint,
                    topLeft = Offset(3 * w / 24f, 5 * h / 24f),
                    size = Size(18 * w / 24f, 12 * h / 24f),
                    cornerRadius = CornerRadius(2 * w / 24f, 2 * w / 24f),
                    style = Stroke(width = strokeWidth),
                )
                drawSector(tint, w, h, strokeWidth, 8f, 20f, 16f, 20f)
                drawSector(tint, w, h, strokeWidth, 9.5f, 9f, 14.5f, 13f)
                drawSector(tint, w, h, strokeWidth, 14.5f, 9f, 9.5f, 13f)
                return Unit
            }
        }
    }
}
