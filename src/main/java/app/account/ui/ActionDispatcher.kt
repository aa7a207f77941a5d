/*
 * Dispatches one of many small callbacks chosen by kind, so a single class can serve as focus
 * setup, drawing, string parsing or formatting lambdas. Each kind casts its argument to the type
 * it expects, so a caller must pair the kind with the matching argument type or the cast throws.
 * Focus kinds assign DownloadChecker.blocked to chosen directions of a FocusScope. Drawing kinds
 * paint gradients, strokes and shapes scaled from the DrawScope size. Text kinds test, split,
 * trim, map or parse strings, and the fallback logs the string as an action.
 */
package app.account.ui

import app.brush.Brushes
import app.compose.core.DownloadChecker
import app.compose.core.FocusScope
import app.compose.core.SemanticsConfig
import app.retry.RestartReason
import app.home.state.HomeLambda
import app.render.Color
import app.render.ColorConversions
import app.render.DrawScope
import app.render.PathKt
import app.render.Stroke
import app.search.MemoryState
import app.strings.StringMapper
import app.telemetry.Telemetry
import app.ui4.ColorUtils
import app.util.ArrayLists
import coroutines.ListUtils
import coroutines.MapOps
import coroutines.NumberParser
import coroutines.StringUtils

// Offsets and sizes are packed longs: x (width) in the high 32 bits, y (height) in the low 32 bits.
internal class ActionDispatcher(val kind: Int) : Function1<Any?, Any?> {
    /**
     * Returns Unit for the side-effect kinds and a value for kinds 11 to 17 and 28; any kind below
     * 0 or above 28 falls to the logging branch.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            // Assigns DownloadChecker.blocked to the up direction only; kinds 4 to 7, 10, 21 and
            // 24 do the same for other sets of directions.
            0 -> {
                (p1 as FocusScope).setUp(DownloadChecker.blocked)
                Unit
            }
            1 -> {
                (p1 as FocusScope).setOnExit(HomeLambda(29))
                Unit
            }
            // Three-stop radial glow: the current color at 11% alpha, then at 3%, then clear. For
            // a 200 x 100 scope the center is (36, 45) and the radius 66, since both the center x
            // and the radius come from the width.
            2 -> {
                val scope = p1 as DrawScope
                val colors = ArrayLists.listOf(
                    Color(Color.withAlpha(ColorUtils.currentColor(), 0.11f)),
                    Color(Color.withAlpha(ColorUtils.currentColor(), 0.03f)),
                    Color(Color.clear),
                )
                val centerX = Float.fromBits((scope.size shr 32).toInt()) * 0.18f
                val centerY = Float.fromBits((scope.size and 0xffffffffL).toInt()) * 0.45f
                val centerXBits = centerX.toRawBits().toLong()
                scope.drawRect(
                    Brushes.radialGradient(
                        colors,
                        (centerY.toRawBits().toLong() and 0xffffffffL) or (centerXBits shl 32),
                        Float.fromBits((scope.size shr 32).toInt()) * 0.33f,
                    ),
                )
                Unit
            }
            // Two-stop variant: 6% alpha to clear, centered at 60% of the width and 35% of the
            // height with a radius of 0.4 times the width. A 200 x 100 scope gives center (120,
            // 35) and radius 80.
            3 -> {
                val scope = p1 as DrawScope
                val colors = ArrayLists.listOf(
                    Color(Color.withAlpha(ColorUtils.currentColor(), 0.06f)),
                    Color(Color.clear),
                )
                val centerX = Float.fromBits((scope.size shr 32).toInt()) * 0.6f
                val centerY = Float.fromBits((scope.size and 0xffffffffL).toInt()) * 0.35f
                val centerXBits = centerX.toRawBits().toLong()
                scope.drawRect(
                    Brushes.radialGradient(
                        colors,
                        (centerY.toRawBits().toLong() and 0xffffffffL) or (centerXBits shl 32),
                        Float.fromBits((scope.size shr 32).toInt()) * 0.4f,
                    ),
                )
                Unit
            }
            4 -> (p1 as FocusScope).run {
                setLeft(DownloadChecker.blocked)
                setRight(DownloadChecker.blocked)
                Unit
            }
            5 -> (p1 as FocusScope).run {
                setLeft(DownloadChecker.blocked)
                setDown(DownloadChecker.blocked)
                Unit
            }
            6 -> (p1 as FocusScope).run {
                setLeft(DownloadChecker.blocked)
                setDown(DownloadChecker.blocked)
                Unit
            }
            7 -> (p1 as FocusScope).run {
                setRight(DownloadChecker.blocked)
                setDown(DownloadChecker.blocked)
                Unit
            }
            8 -> {
                p1 as String
                Unit
            }
            // Same glow as kind 2, with identical stops, center and radius.
            9 -> {
                val scope = p1 as DrawScope
                val colors = ArrayLists.listOf(
                    Color(Color.withAlpha(ColorUtils.currentColor(), 0.11f)),
                    Color(Color.withAlpha(ColorUtils.currentColor(), 0.03f)),
                    Color(Color.clear),
                )
                val centerX = Float.fromBits((scope.size shr 32).toInt()) * 0.18f
                val centerY = Float.fromBits((scope.size and 0xffffffffL).toInt()) * 0.45f
                val centerXBits = centerX.toRawBits().toLong()
                scope.drawRect(
                    Brushes.radialGradient(
                        colors,
                        (centerY.toRawBits().toLong() and 0xffffffffL) or (centerXBits shl 32),
                        Float.fromBits((scope.size shr 32).toInt()) * 0.33f,
                    ),
                )
                Unit
            }
            10 -> (p1 as FocusScope).run {
                setLeft(DownloadChecker.blocked)
                setUp(DownloadChecker.blocked)
                setDown(DownloadChecker.blocked)
                Unit
            }
            // True for strings of at most three characters, so "abcd" gives false.
            11 -> (p1 as String).length <= 3
            // Uses comma, pipe and slash as the separators before the parts are collected.
            12 -> ListUtils.collect(
                StringUtils.split(p1 as String, charArrayOf(',', '|', '/'))
            )
            13 -> StringUtils.trim(p1 as String).toString()
            // True for any non-empty string.
            14 -> (p1 as String).length > 0
            15 -> StringMapper.map(p1 as String)
            // Parses key=number entries separated by semicolons into a MemoryState. An entry whose
            // key is empty or whose value does not parse as an integer is dropped, so
            // "a=1;b=x;c=3" keeps a to 1 and c to 3.
            16 -> MemoryState(
                MapOps.toMap(
                    StringUtils.split(p1 as String, charArrayOf(';')).mapNotNull {
                        val key = StringUtils.substringBefore(it, '=', "")
                        val number = NumberParser.parseIntOrNull(
                            StringUtils.substringAfter(it, '=', "")
                        )
                        if (key.length == 0 || number == null) null
                        else Pair(key, number)
                    }
                )
            )
            // Formats a map entry as key=value, the same layout that kind 16 parses; a null key or
            // value prints as null through the string template.
            17 -> {
                val (key, value) = p1 as Map.Entry<*, *>
                "$key=$value"
            }
            // Sets the exit handler to dispatcher kind 22, which marks the SemanticsConfig it
            // receives as enabled. Kind 20 does the same through kind 23, whose body is identical.
            18 -> {
                (p1 as FocusScope).setOnExit(ActionDispatcher(22))
                Unit
            }
            // Draws a circle outline plus a diagonal line toward the lower right. For a 100 x 100
            // scope, the circle has radius 31 at (42, 42) and the line runs from (65, 65) to (92,
            // 92), 1.1 times as wide as the circle stroke.
            19 -> {
                val scope = p1 as DrawScope
                // Stroke width is converted from 1.2 through scope.toPx and is reused, scaled, for
                // the line.
                val leading = scope.toPx(1.2f)
                val color = ColorUtils.currentColor()
                val radius = Float.fromBits((scope.size shr 32).toInt()) * 0.31f
                val centerX = Float.fromBits((scope.size shr 32).toInt()) * 0.42f
                val centerY = Float.fromBits((scope.size and 0xffffffffL).toInt()) * 0.42f
                scope.drawCircle(
                    color,
                    radius,
                    (centerX.toRawBits().toLong() shl 32) or (centerY.toRawBits().toLong() and 0xffffffffL),
                    style = Stroke(leading),
                )
                val lineColor = ColorUtils.currentColor()
                val startX = Float.fromBits((scope.size shr 32).toInt()) * 0.65f
                val startY = Float.fromBits((scope.size and 0xffffffffL).toInt()) * 0.65f
                val startXBits = startX.toRawBits().toLong()
                val start = (startY.toRawBits().toLong() and 0xffffffffL) or (startXBits shl 32)
                val endX = Float.fromBits((scope.size shr 32).toInt()) * 0.92f
                val endY = Float.fromBits((scope.size and 0xffffffffL).toInt()) * 0.92f
                val endXBits = endX.toRawBits().toLong()
                scope.drawLine(
                    lineColor,
                    start,
                    (endY.toRawBits().toLong() and 0xffffffffL) or (endXBits shl 32),
                    leading * 1.1f,
                )
                Unit
            }
            20 -> {
                (p1 as FocusScope).setOnExit(ActionDispatcher(23))
                Unit
            }
            21 -> (p1 as FocusScope).run {
                setUp(DownloadChecker.blocked)
                setDown(DownloadChecker.blocked)
                setLeft(DownloadChecker.blocked)
                setRight(DownloadChecker.blocked)
                Unit
            }
            22 -> {
                (p1 as SemanticsConfig).enabled = true
                Unit
            }
            23 -> {
                (p1 as SemanticsConfig).enabled = true
                Unit
            }
            24 -> (p1 as FocusScope).run {
                setUp(DownloadChecker.blocked)
                setDown(DownloadChecker.blocked)
                setLeft(DownloadChecker.blocked)
                setRight(DownloadChecker.blocked)
                Unit
            }
            // Draws an open path of two segments, from the top right to the middle left and then
            // to the bottom right. On a 100 x 100 scope the points are (80, 10), (20, 50) and (80,
            // 90).
            25 -> {
                val scope = p1 as DrawScope
                val path = PathKt.createPath()
                path.moveTo(
                    Float.fromBits((scope.size shr 32).toInt()) * 0.8f,
                    Float.fromBits((scope.size and 0xffffffffL).toInt()) * 0.1f,
                )
                path.lineTo(
                    Float.fromBits((scope.size shr 32).toInt()) * 0.2f,
                    Float.fromBits((scope.size and 0xffffffffL).toInt()) * 0.5f,
                )
                path.lineTo(
                    Float.fromBits((scope.size shr 32).toInt()) * 0.8f,
                    Float.fromBits((scope.size and 0xffffffffL).toInt()) * 0.9f,
                )
                scope.drawPath(
                    path,
                    ColorUtils.currentColor(),
                    style = Stroke(scope.toPx(1.3f), cap = 1, join = 1),
                )
                Unit
            }
            // Draws an outlined circle with a radius of 0.42 times the width, plus two lines from
            // the scope center. One is vertical and ends at a quarter of the height; the other
            // ends at (0.68w, 0.62h). All three use one fixed ARGB color.
            26 -> {
                val scope = p1 as DrawScope
                val leading = scope.toPx(0.9f)
                val color = ColorConversions.fromArgb(4286483845L)
                scope.drawCircle(
                    color,
                    Float.fromBits((scope.size shr 32).toInt()) * 0.42f,
                    style = Stroke(leading),
                )
                val center = scope.center
                val centerX = Float.fromBits((scope.center shr 32).toInt())
                val endY = Float.fromBits((scope.size and 0xffffffffL).toInt()) * 0.25f
                scope.drawLine(
                    color,
                    center,
                    (centerX.toRawBits().toLong() shl 32) or (endY.toRawBits().toLong() and 0xffffffffL),
                    leading,
                )
                val secondCenter = scope.center
                val handX = Float.fromBits((scope.size shr 32).toInt()) * 0.68f
                val handY = Float.fromBits((scope.size and 0xffffffffL).toInt()) * 0.62f
                scope.drawLine(
                    color,
                    secondCenter,
                    (handX.toRawBits().toLong() shl 32) or (handY.toRawBits().toLong() and 0xffffffffL),
                    leading,
                )
                Unit
            }
            // Draws a two-by-two grid of rounded squares sized from the width alone. For width 100
            // each cell is 42 wide, the gap is 16 and the step is 58, so the cells start at 0 and
            // 58 on both axes.
            27 -> {
                val scope = p1 as DrawScope
                val leading = Float.fromBits((scope.size shr 32).toInt()) * 0.42f
                // The width left after two cells becomes the gap between them; a factor of 0.42
                // keeps it positive.
                val trailing = Float.fromBits((scope.size shr 32).toInt()) - 2 * leading
                for (col in 0 until 2) {
                    for (row in 0 until 2) {
                        val color = ColorUtils.currentColor()
                        val step = leading + trailing
                        val topLeft = ((col * step).toRawBits().toLong() shl 32) or
                            ((row * step).toRawBits().toLong() and 0xffffffffL)
                        val cellSize = (leading.toRawBits().toLong() shl 32) or
                            (leading.toRawBits().toLong() and 0xffffffffL)
                        // The corner radius is the same in x and y and is packed like the other
                        // pairs.
                        val corner = scope.toPx(1.5f)
                        val cornerBits = corner.toRawBits().toLong()
                        scope.drawRoundRect(
                            color,
                            topLeft,
                            cellSize,
                            (corner.toRawBits().toLong() and 0xffffffffL) or (cornerBits shl 32),
                        )
                    }
                }
                Unit
            }
            // Joins the reason and the delay with an @ sign, so a delay of 500 ends the string
            // with @500.
            28 -> (p1 as RestartReason).run { "$reason@$delayMs" }
            else -> {
                // Fallback that logs the argument as an action name; runCatching catches and
                // discards any exception from Telemetry, so this branch never throws from logging.
                val action = p1 as String
                runCatching { Telemetry.logAction(action) }
                Unit
            }
        }
    }
}
