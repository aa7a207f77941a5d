/*
 * Packs many small unrelated lambdas into one class, and kind picks which one runs: key selectors
 * for rows, pairs and page entries, draw and layer modifiers, a player view factory, and list or
 * cache mappers. Each branch casts its argument to the type it expects, so a value of another type
 * throws ClassCastException. Kinds 10, 24 and 25 create a nested SwitchFunction of kind 11, 27 or
 * 26 and hand it to f on their argument.
 */
package app.catalog

import android.content.Context
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.media3.ui.PlayerView
import app.classification.Copy
import app.classification.Section
import app.livetv.OverlayTimingDefaults
import app.ui3.GradientUtils
import app.ui4.ColorUtils
import app.ui4.Colors
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.feature.catalog.CatalogViewModel
import com.dorvivik.feature.epg.LiveTvViewModel
import com.dorvivik.feature.home.HomeViewModel

/**
 * Any kind without its own branch, including negatives and values above 28, falls to the else
 * branch and maps a SeriesCacheEntity.
 */
class SwitchFunction(val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> CatalogViewModel.rowKey(
            p1 as CatalogRow
        )
        1 -> CatalogViewModel.pairKey(
            p1 as Pair<*, *>
        )
        2 -> CatalogViewModel.rowSortKey(
            p1 as CatalogRow
        )
        // Joins both parts with a colon, e.g. Pair(4, 7) gives "4:7"; a null part prints as
        // "null".
        3 -> {
            p1 as Pair<*, *>
            "${p1.first}:${p1.second}"
        }
        4 -> {
            p1 as PageEntry
            p1.key
        }
        5 -> {
            p1 as PageEntry
            p1.entry.id
        }
        6 -> {
            p1 as PageEntry
            p1.entry.addedAt
        }
        7 -> {
            p1 as CatalogEntry
            p1.id
        }
        // Returns its argument unchanged after the type check.
        8 -> {
            p1 as Copy
        }
        9 -> {
            p1 as Section
            p1.name
        }
        10 -> {
            p1 as b1.o_2
            p1.f(SwitchFunction(11))
            Unit
        }
        // Kinds 11, 26 and 27 do the same thing: set b on the argument to true and return Unit.
        11 -> {
            p1 as b1.a_2
            p1.b = true
            Unit
        }
        12 -> (p1 as DrawScope).run {

            // Small rounded outlines at the four corners
            val inset = 3.5.dp.toPx()
            // Bottom corners use the height, so they reach the bottom edge on any canvas. With a
            // 100px square canvas and inset 10px, the boxes are 10×10 at x or y of 0 and 90.
            val far = size.width - inset
            val farY = size.height - inset
            val corners = listOf(
                Offset(0f, 0f),
                Offset(far, 0f),
                Offset(0f, farY),
                Offset(far, farY)
            )
            // Draws one stroked rounded square with side inset at each corner, in the current
            // ColorUtils colour.
            for (corner in corners) {
                drawRoundRect(
                    color = ColorUtils.currentColor,
                    topLeft = corner,
                    size = Size(inset, inset),
                    cornerRadius = CornerRadius(1.dp.toPx(), 1.dp.toPx()),
                    style = Stroke(width = 1.dp.toPx())
                )
            }
        }
        // Content is drawn first so that the dashed border sits on top, with 4dp dashes, 3dp gaps
        // and 35% alpha.
        13 -> (p1 as ContentDrawScope).run {
            drawContent()
            val radius = 6.dp.toPx()
            drawRoundRect(
                color = ColorUtils.currentColor.copy(alpha = 0.35f),
                cornerRadius = CornerRadius(radius, radius),
                style = Stroke(
                    width = 0.75.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(
                        intervals = floatArrayOf(4.dp.toPx(), 3.dp.toPx()),
                        phase = 0f
                    )
                )
            )
        }
        // Passes the same value to a, c, d and e in that order.
        14 -> (p1 as b1.o_2).run {
            b1.u_2.c.let { requester ->
                a(requester); c(requester); d(requester); e(requester)
            }
        }
        // Integer division truncates, so 13 gives 2 and -13 gives -2; kind 16 does the same.
        15 -> (p1 as Int) / 6
        16 -> (p1 as Int) / 6
        // With the default centre, a radius equal to the smaller side makes the circle reach past
        // the canvas, e.g. radius 40 px on a 40×60 canvas.
        17 -> (p1 as DrawScope).run {
            drawCircle(
                color = Colors.swatch15.copy(alpha = 0.35f),
                radius = size.minDimension
            )
        }
        18 -> p1 as Int
        19 -> (p1 as Context).let { ctx ->
            PlayerView(ctx).apply {
                // Built-in playback controls are hidden.
                useController = false
            }
        }
        20 -> LiveTvViewModel.mapList(p1 as List<*>)
        // Kinds 21 and 28 accept a Long and do nothing with it.
        21 -> {
            p1 as Long
            Unit
        }
        22 -> (p1 as GraphicsLayerScope).run {
            compositingStrategy = CompositingStrategy.Offscreen
        }
        // Draws a gradient bar over the content, flush with the right edge. Its width is
        // maxPercent in pixels, capped at the canvas width, so a 300 px canvas with a 120 px value
        // gets a bar from x 180 to 300.
        23 -> (p1 as ContentDrawScope).run {
            val percent = OverlayTimingDefaults.maxPercent
            drawContent()
            val progressWidth = percent.toPx().coerceAtMost(size.width)
            drawRect(
                brush = GradientUtils.linearGradient(
                    colorStops = arrayOf(
                        0f to Color(d1.s_2.b.toULong()),
                        1f to Color(d1.s_2.f.toULong())
                    ),
                    startX = size.width - progressWidth,
                    endX = size.width
                ),
                topLeft = Offset(size.width - progressWidth, 0f),
                size = Size(progressWidth, size.height)
            )
        }
        24 -> {
            p1 as b1.o_2
            p1.f(SwitchFunction(27))
            Unit
        }
        25 -> {
            p1 as b1.o_2
            p1.f(SwitchFunction(26))
            Unit
        }
        26 -> {
            p1 as b1.a_2
            p1.b = true
            Unit
        }
        27 -> {
            p1 as b1.a_2
            p1.b = true
            Unit
        }
        28 -> {
            p1 as Long
            Unit
        }
        else -> HomeViewModel.mapSeriesCache(p1 as SeriesCacheEntity)
    }
}
