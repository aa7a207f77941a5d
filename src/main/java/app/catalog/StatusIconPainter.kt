/*
 * Draws small line icons and a progress ring into a Compose DrawScope. The integer variant picks
 * the icon family, and target picks the shape within that family. The object is itself a
 * one-argument function: the caller passes the draw scope as the argument, and invoke casts it and
 * runs with it as receiver, so that size, center and dp.toPx() resolve against that scope. Four
 * families key on the ordinal of target, one on the sealed subtype of target, and the ring family
 * reads its fraction. Coordinates are fractions of the canvas size, while stroke widths are fixed
 * in dp.
 */
package app.catalog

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
import app.account.ui.Anillo as Ring
import app.catalog.MenuOption as ActionIcon
import app.player.IconKind
import app.player.drawSegment
import app.schedule.NotificationStatus
import app.ui4.ChipModel
import app.ui4.ColorUtils
import app.ui4.ThemeColors
import app.ui4.drawRoundedBorder
import com.dorvivik.core.network.panel.avisos.ResultadoDelAviso

/**
 * Iconos vectoriales dibujados sobre un Canvas.
 * [variant] elige el juego de iconos y [target] el valor que decide el icono concreto.
 */
@Suppress("LongMethod")
class StatusIconPainter(
    private val target: Any?,
    private val color: Color,
    private val variant: Int,
) : (Any) -> Unit {

    /** Anillo de progreso. */
    constructor(color: Color, ring: Ring) : this(ring, color, 3)

    /**
     * Both the receiver and target are cast with as. A receiver that is not a DrawScope throws
     * before anything is drawn, and so does a target whose type does not match the variant; a null
     * target fails the cast as well.
     */
    override fun invoke(receiver: Any) {
        val scope = receiver as DrawScope
        with(scope) {
            // Variant 0 reads an ActionIcon, 1 a NotificationStatus, 2 an IconKind, 3 a Ring and 4
            // a ResultadoDelAviso. Every other value, negatives included, falls through to the
            // ChipModel family.
            when (variant) {
                0 -> {
                    val kind = target as ActionIcon
                    val w = size.width
                    val h = size.height
                    // The outlined shapes share this stroke, but the lines pass their width
                    // separately as 1.dp.toPx(), so a thicker icon needs both changed.
                    val st = Stroke(width = 1.dp.toPx(), cap = StrokeCap.Round)
                    // Branches key on the ordinal, not on constant names, so reordering or
                    // inserting constants in ActionIcon remaps the icons; an ordinal above 5
                    // throws.
                    when (kind.ordinal) {
                        // Tarjeta con líneas de texto.
                        0 -> {
                            // The card spans 0.1w to 0.9w and 0.15h to 0.85h. Both text lines
                            // start at 0.28w, and the lower one is shorter, ending at 0.58w
                            // instead of 0.72w.
                            drawRoundRect(color, topLeft = Offset(w * 0.1f, h * 0.15f), size = Size(w * 0.8f, h * 0.7f), style = st)
                            drawLine(color, Offset(w * 0.28f, h * 0.4f), Offset(w * 0.72f, h * 0.4f), 1.dp.toPx())
                            drawLine(color, Offset(w * 0.28f, h * 0.6f), Offset(w * 0.58f, h * 0.6f), 1.dp.toPx())
                        }
                        // Corazón: color de acento solo para GUARDAR.
                        1, 2 -> {
                            // Both ordinals draw the same shape and differ only in colour; this
                            // branch never uses the constructor colour.
                            val heartColor = if (kind == ActionIcon.GUARDAR) ColorUtils.accent() else ThemeColors.muted
                            // The lobes have radius 0.2w and centres 0.36w apart, less than the
                            // 0.4w sum of their radii, so they overlap. The two lines then run
                            // from each side down to the point (0.5w, 0.88h).
                            drawCircle(heartColor, w * 0.2f, Offset(w * 0.32f, h * 0.35f), style = st)
                            drawCircle(heartColor, w * 0.2f, Offset(w * 0.68f, h * 0.35f), style = st)
                            drawLine(heartColor, Offset(w * 0.14f, h * 0.45f), Offset(w * 0.5f, h * 0.88f), 1.dp.toPx())
                            drawLine(heartColor, Offset(w * 0.86f, h * 0.45f), Offset(w * 0.5f, h * 0.88f), 1.dp.toPx())
                        }
                        // Círculo con aspa.
                        3 -> {
                            // Without a center argument the circle sits at the scope centre; its
                            // radius of 0.42w gives a diameter of 0.84w.
                            drawCircle(color, w * 0.42f, style = st)
                            // The two diagonals are mirror images and cross at (0.5w, 0.5h).
                            drawLine(color, Offset(w * 0.34f, h * 0.34f), Offset(w * 0.66f, h * 0.66f), 1.dp.toPx())
                            drawLine(color, Offset(w * 0.66f, h * 0.34f), Offset(w * 0.34f, h * 0.66f), 1.dp.toPx())
                        }
                        // Círculo con check.
                        4 -> {
                            drawCircle(color, w * 0.42f, style = st)
                            // The short stroke ends at (0.44w, 0.66h), exactly where the long
                            // stroke starts, so the check has one shared corner.
                            drawLine(color, Offset(w * 0.3f, h * 0.52f), Offset(w * 0.44f, h * 0.66f), 1.dp.toPx())
                            drawLine(color, Offset(w * 0.44f, h * 0.66f), Offset(w * 0.7f, h * 0.38f), 1.dp.toPx())
                        }
                        // Bandera.
                        5 -> {
                            // Each line ends where the next one starts. The pole rises at 0.2w,
                            // then the outline goes out to 0.75w, in to a notch at (0.6w, 0.31h)
                            // and back out at 0.5h. The notch height is midway between 0.12h and
                            // 0.5h.
                            drawLine(color, Offset(w * 0.2f, h * 0.9f), Offset(w * 0.2f, h * 0.12f), 1.dp.toPx())
                            drawLine(color, Offset(w * 0.2f, h * 0.12f), Offset(w * 0.75f, h * 0.12f), 1.dp.toPx())
                            drawLine(color, Offset(w * 0.75f, h * 0.12f), Offset(w * 0.6f, h * 0.31f), 1.dp.toPx())
                            drawLine(color, Offset(w * 0.6f, h * 0.31f), Offset(w * 0.75f, h * 0.5f), 1.dp.toPx())
                            drawLine(color, Offset(w * 0.75f, h * 0.5f), Offset(w * 0.2f, h * 0.5f), 1.dp.toPx())
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                1 -> {
                    val status = target as NotificationStatus
                    val w = size.width
                    // StrokeJoin.Round rounds the corners of the octagon and triangle paths below.
                    val st = Stroke(width = 1.1f.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
                    // Ordinals 0, 2 and 3 each get their own shape, while 1, 4 and 5 share the
                    // triangle; any other ordinal throws.
                    when (status.ordinal) {
                        // Círculo con signo de información.
                        0 -> {
                            // This family multiplies every vertical position by w as well, so the
                            // layout is built for a square canvas.
                            drawCircle(color, w * 0.42f, style = st)
                            val cx = w / 2f
                            drawLine(color, Offset(cx, w * 0.46f), Offset(cx, w * 0.71f), 1.2f.dp.toPx())
                            // No style is given, so the dot is filled. It sits at 0.31w, above a
                            // stem that runs from 0.46w to 0.71w.
                            drawCircle(color, w * 0.06f, Offset(cx, w * 0.31f))
                        }
                        // Octágono con exclamación.
                        2 -> {
                            // The octagon's corners are cut at 0.3 and 0.7 of the side, inset 0.06
                            // from each edge. For w = 24 that gives near 7.2, far 16.8, edge 1.44
                            // and opposite 22.56, symmetric about 12.
                            val near = w * 0.3f
                            val edge = w * 0.06f
                            val far = w - near
                            val opposite = w * 0.94f
                            val path = Path().apply {
                                moveTo(near, edge)
                                lineTo(far, edge)
                                lineTo(opposite, near)
                                lineTo(opposite, far)
                                lineTo(far, opposite)
                                lineTo(near, opposite)
                                lineTo(edge, far)
                                lineTo(edge, near)
                                // close() adds the last side, from (edge, near) back to the start
                                // at (near, edge).
                                close()
                            }
                            drawPath(path, color, style = st)
                            val cx = w / 2f
                            // This is the reverse of the info sign: the stem runs from 0.29w to
                            // 0.54w and the dot sits below it at 0.69w.
                            drawLine(color, Offset(cx, w * 0.29f), Offset(cx, w * 0.54f), 1.2f.dp.toPx())
                            drawCircle(color, w * 0.055f, Offset(cx, w * 0.69f))
                        }
                        // Círculo con check.
                        3 -> {
                            drawCircle(color, w * 0.42f, style = st)
                            drawLine(color, Offset(w * 0.31f, w * 0.52f), Offset(w * 0.44f, w * 0.65f), 1.2f.dp.toPx())
                            drawLine(color, Offset(w * 0.44f, w * 0.65f), Offset(w * 0.69f, w * 0.38f), 1.2f.dp.toPx())
                        }
                        // Triángulo de aviso.
                        1, 4, 5 -> {
                            // The apex is at (0.5w, 0.1w) and the base runs from 0.07w to 0.93w at
                            // 0.9w. The stem (0.38w to 0.6w) and the dot (0.74w) stay inside the
                            // triangle.
                            val cx = w / 2f
                            val path = Path().apply {
                                moveTo(cx, w * 0.1f)
                                lineTo(w * 0.93f, w * 0.9f)
                                lineTo(w * 0.07f, w * 0.9f)
                                close()
                            }
                            drawPath(path, color, style = st)
                            drawLine(color, Offset(cx, w * 0.38f), Offset(cx, w * 0.6f), 1.2f.dp.toPx())
                            drawCircle(color, w * 0.055f, Offset(cx, w * 0.74f))
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                2 -> {
                    val kind = target as IconKind
                    val w = size.width
                    val h = size.height
                    // The same sw goes to drawSegment and to the stroke, so the segment pieces and
                    // the outlines share one thickness.
                    val sw = 1.1f.dp.toPx()
                    val st = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round)
                    // Ordinals 0 to 7 are handled here; a larger ordinal throws.
                    when (kind.ordinal) {
                        // Retroceso rápido.
                        0 -> {
                            // Each drawSegment call takes four fractions. Consecutive calls share
                            // a pair of values, such as 0.21, 0.5, which gives two open chevrons.
                            scope.drawSegment(color, w, h, sw, 0.46f, 0.21f, 0.21f, 0.5f)
                            scope.drawSegment(color, w, h, sw, 0.21f, 0.5f, 0.46f, 0.79f)
                            scope.drawSegment(color, w, h, sw, 0.79f, 0.21f, 0.54f, 0.5f)
                            scope.drawSegment(color, w, h, sw, 0.54f, 0.5f, 0.79f, 0.79f)
                        }
                        // Avance rápido.
                        1 -> {
                            // This mirrors the case above: each x fraction becomes 1 - x, so 0.46
                            // becomes 0.54 and 0.21 becomes 0.79.
                            scope.drawSegment(color, w, h, sw, 0.54f, 0.21f, 0.79f, 0.5f)
                            scope.drawSegment(color, w, h, sw, 0.79f, 0.5f, 0.54f, 0.79f)
                            scope.drawSegment(color, w, h, sw, 0.21f, 0.21f, 0.46f, 0.5f)
                            scope.drawSegment(color, w, h, sw, 0.46f, 0.5f, 0.21f, 0.79f)
                        }
                        // Pausa.
                        2 -> {
                            // The bars are filled and 0.17w wide, at 0.25w and 0.58w. The right
                            // bar ends at 0.75w, so both outer margins are 0.25w and the gap is
                            // 0.16w.
                            drawRoundRect(
                                color,
                                topLeft = Offset(w * 0.25f, h * 0.19f),
                                size = Size(w * 0.17f, h * 0.62f),
                                cornerRadius = CornerRadius(1.dp.toPx()),
                            )
                            drawRoundRect(
                                color,
                                topLeft = Offset(w * 0.58f, h * 0.19f),
                                size = Size(w * 0.17f, h * 0.62f),
                                cornerRadius = CornerRadius(1.dp.toPx()),
                            )
                        }
                        // Reproducir.
                        3 -> {
                            // The triangle is filled, with its base at 0.28w and its tip at 0.82w.
                            // Its centroid x is (0.28 + 0.82 + 0.28) / 3 = 0.46.
                            val path = Path().apply {
                                moveTo(w * 0.28f, h * 0.17f)
                                lineTo(w * 0.82f, h * 0.5f)
                                lineTo(w * 0.28f, h * 0.83f)
                                close()
                            }
                            drawPath(path, color)
                        }
                        // Siguiente.
                        4 -> {
                            val path = Path().apply {
                                moveTo(w * 0.21f, h * 0.21f)
                                lineTo(w * 0.62f, h * 0.5f)
                                lineTo(w * 0.21f, h * 0.79f)
                                close()
                            }
                            drawPath(path, color)
                            // This bar has no cornerRadius, so its corners are square. It spans
                            // 0.71w to 0.81w, leaving a 0.09w gap after the triangle tip at 0.62w.
                            drawRoundRect(color, topLeft = Offset(w * 0.71f, h * 0.21f), size = Size(w * 0.1f, h * 0.58f))
                        }
                        // Subtítulos.
                        5 -> {
                            drawRoundRect(
                                color,
                                topLeft = Offset(w * 0.12f, h * 0.21f),
                                size = Size(w * 0.76f, h * 0.58f),
                                cornerRadius = CornerRadius(2.dp.toPx()),
                                style = st,
                            )
                            // There are two rows, at 0.58h and 0.44h, each split into two pieces.
                            // The gap in the lower row is between 0.46 and 0.54, and in the upper
                            // row between 0.37 and 0.46.
                            scope.drawSegment(color, w, h, sw, 0.29f, 0.58f, 0.46f, 0.58f)
                            scope.drawSegment(color, w, h, sw, 0.54f, 0.58f, 0.71f, 0.58f)
                            scope.drawSegment(color, w, h, sw, 0.29f, 0.44f, 0.37f, 0.44f)
                            scope.drawSegment(color, w, h, sw, 0.46f, 0.44f, 0.71f, 0.44f)
                        }
                        6 -> {
                            // The box spans 0.12w to 0.88w and 0.25h to 0.75h. The two marks below
                            // stand at 0.33w and 0.67w, between 0.42h and 0.58h.
                            drawRoundRect(
                                color,
                                topLeft = Offset(w * 0.12f, h * 0.25f),
                                size = Size(w * 0.76f, h * 0.5f),
                                cornerRadius = CornerRadius(1.5f.dp.toPx()),
                                style = st,
                            )
                            scope.drawSegment(color, w, h, sw, 0.33f, 0.42f, 0.33f, 0.58f)
                            scope.drawSegment(color, w, h, sw, 0.67f, 0.42f, 0.67f, 0.58f)
                        }
                        // Check.
                        7 -> {
                            // The two calls share the point 0.42, 0.74, which forms the corner of
                            // the check.
                            scope.drawSegment(color, w, h, sw, 0.2f, 0.52f, 0.42f, 0.74f)
                            scope.drawSegment(color, w, h, sw, 0.42f, 0.74f, 0.82f, 0.28f)
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                3 -> {
                    val ring = target as Ring
                    val strokeWidth = 7.dp.toPx()
                    // For example, at a density of 1 on a 100 x 80 canvas: minSide is 80 and
                    // strokeWidth is 7, so the radius is 40 - 3.5 - 8 = 28.5. The radius stays
                    // positive only while minSide exceeds 23 dp.
                    val minSide = size.minDimension
                    // Radio que deja dentro del lienzo el trazo y un margen de 8 dp.
                    val radius = minSide / 2f - strokeWidth / 2f - 8.dp.toPx()
                    // The faint full track is drawn first, so the coloured arc paints over it. It
                    // uses the default centre, which is the same centre the arc's box is built on.
                    drawCircle(Color.White.copy(alpha = 0.08f), radius, style = Stroke(width = strokeWidth))
                    // The fraction becomes degrees, so 0.25 gives a sweep of 90. In Compose, -90
                    // points to 12 o'clock and positive sweeps run clockwise, so 0.25 fills from
                    // the top to 3 o'clock.
                    val sweep = ring.fraccion * 360.0f
                    // This box is the square around the track circle, so the arc lies exactly on
                    // the track.
                    val topLeft = Offset(center.x - radius, center.y - radius)
                    val diameter = radius * 2f
                    drawArc(
                        color,
                        -90.0f,
                        sweep,
                        useCenter = false,
                        topLeft = topLeft,
                        size = Size(diameter, diameter),
                        style = Stroke(width = strokeWidth, cap = StrokeCap.Round),
                    )
                }
                4 -> {
                    val aviso = target as ResultadoDelAviso
                    val w = size.width
                    val h = size.height
                    // One width, 1.3 dp, serves both the lines and the circle outlines in this
                    // family.
                    val sw = 1.3f.dp.toPx()
                    // The branch is chosen by subtype through is checks, not by an ordinal. Any
                    // subtype not listed here throws.
                    when (aviso) {
                        // Enviado: check.
                        is ResultadoDelAviso.Enviado -> {
                            // The two lines share the point (0.42w, 0.72h).
                            drawLine(color, Offset(w * 0.2f, h * 0.52f), Offset(w * 0.42f, h * 0.72f), sw)
                            drawLine(color, Offset(w * 0.42f, h * 0.72f), Offset(w * 0.8f, h * 0.3f), sw)
                        }
                        // En cola: reloj.
                        is ResultadoDelAviso.EnCola -> {
                            // The face has radius 0.36w around the scope centre. One hand drops
                            // from 0.3h to the centre height of 0.5h, and the other runs from
                            // there to (0.64w, 0.6h).
                            drawCircle(color, w * 0.36f, style = Stroke(width = sw))
                            val cx = w * 0.5f
                            drawLine(color, Offset(cx, h * 0.3f), Offset(cx, h * 0.5f), sw)
                            drawLine(color, Offset(cx, h * 0.5f), Offset(w * 0.64f, h * 0.6f), sw)
                        }
                        // Rechazado: círculo con exclamación.
                        is ResultadoDelAviso.Rechazado -> {
                            drawCircle(color, w * 0.36f, style = Stroke(width = sw))
                            val cx = w * 0.5f
                            drawLine(color, Offset(cx, h * 0.3f), Offset(cx, h * 0.55f), sw)
                            // The dot radius is sw * 0.7, so it scales with the stroke width
                            // rather than the canvas.
                            drawCircle(color, sw * 0.7f, Offset(cx, h * 0.7f))
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                else -> {
                    val chip = target as ChipModel
                    val w = size.width
                    val h = size.height
                    // This is the widest stroke in the painter. The same sw is also passed to
                    // every drawRoundedBorder call.
                    val sw = 1.6f.dp.toPx()
                    val st = Stroke(width = sw, cap = StrokeCap.Round)
                    // Ordinals 0 and 6 share the shield, 1 to 5 get their own shapes, and any
                    // other ordinal throws.
                    when (chip.ordinal) {
                        // Escudo con exclamación.
                        0, 6 -> {
                            val cx = w * 0.5f
                            val right = w * 0.83f
                            val shoulder = h * 0.25f
                            val middle = h * 0.5f
                            val lower = h * 0.69f
                            val bottom = h * 0.82f
                            val left = w * 0.17f
                            // The outline runs from the top point to the right shoulder and down
                            // to mid-height. Two cubic curves then meet at (0.5w, 0.88h), with
                            // control points mirrored about 0.5w (0.83 with 0.17, 0.69 with 0.31).
                            // The left side rises back up and close() returns to the top.
                            val path = Path().apply {
                                moveTo(cx, h * 0.12f)
                                lineTo(right, shoulder)
                                lineTo(right, middle)
                                cubicTo(right, lower, w * 0.69f, bottom, cx, h * 0.88f)
                                cubicTo(w * 0.31f, bottom, left, lower, left, middle)
                                lineTo(left, shoulder)
                                close()
                            }
                            drawPath(path, color, style = st)
                            // The two x fractions are both 0.5 and span 0.36 to 0.54. The dot at
                            // 0.67h has radius sw * 0.8.
                            scope.drawRoundedBorder(color, w, h, sw, 0.5f, 0.36f, 0.5f, 0.54f)
                            drawCircle(color, sw * 0.8f, Offset(cx, h * 0.67f))
                        }
                        // Señal tachada.
                        1 -> {
                            // The same 0.76h sizes the outer arc's box and places the dot.
                            val arcHeight = h * 0.76f
                            // Compose measures angles clockwise from 3 o'clock. The arc from 200
                            // to 340 degrees is centred on 270, the top, and so is the inner arc
                            // from 210 to 330.
                            drawArc(
                                color,
                                200.0f,
                                140.0f,
                                useCenter = false,
                                topLeft = Offset(w * 0.12f, h * 0.22f),
                                size = Size(w * 0.76f, arcHeight),
                                style = st,
                            )
                            drawArc(
                                color,
                                210.0f,
                                120.0f,
                                useCenter = false,
                                topLeft = Offset(w * 0.27f, h * 0.4f),
                                size = Size(w * 0.46f, h * 0.46f),
                                style = st,
                            )
                            // The dot's radius equals the stroke width.
                            drawCircle(color, sw, Offset(w * 0.5f, arcHeight))
                            // The four fractions run from 0.18, 0.15 to 0.82, 0.85, spanning most
                            // of the canvas.
                            scope.drawRoundedBorder(color, w, h, sw, 0.18f, 0.15f, 0.82f, 0.85f)
                        }
                        // Calendario con aspa.
                        2 -> {
                            drawRoundRect(
                                color,
                                topLeft = Offset(w * 0.15f, h * 0.21f),
                                size = Size(w * 0.7f, h * 0.62f),
                                cornerRadius = CornerRadius(w * 0.1f),
                                style = st,
                            )
                            // The divider spans 0.15 to 0.85, the body's left and right edges. The
                            // two rings at 0.33 and 0.67 run from 0.12 to 0.29 and cross the
                            // body's top edge at 0.21.
                            scope.drawRoundedBorder(color, w, h, sw, 0.15f, 0.4f, 0.85f, 0.4f)
                            scope.drawRoundedBorder(color, w, h, sw, 0.33f, 0.12f, 0.33f, 0.29f)
                            scope.drawRoundedBorder(color, w, h, sw, 0.67f, 0.12f, 0.67f, 0.29f)
                            // These two calls swap the x ends, so together they cross inside the
                            // box 0.4 to 0.6 by 0.54 to 0.73.
                            scope.drawRoundedBorder(color, w, h, sw, 0.4f, 0.54f, 0.6f, 0.73f)
                            scope.drawRoundedBorder(color, w, h, sw, 0.6f, 0.54f, 0.4f, 0.73f)
                        }
                        // Descarga.
                        3 -> {
                            // The first three calls all end at 0.5, 0.62, where the shaft and both
                            // arms meet. The fourth is flat at 0.79.
                            scope.drawRoundedBorder(color, w, h, sw, 0.5f, 0.17f, 0.5f, 0.62f)
                            scope.drawRoundedBorder(color, w, h, sw, 0.31f, 0.44f, 0.5f, 0.62f)
                            scope.drawRoundedBorder(color, w, h, sw, 0.69f, 0.44f, 0.5f, 0.62f)
                            scope.drawRoundedBorder(color, w, h, sw, 0.21f, 0.79f, 0.79f, 0.79f)
                        }
                        // Candado.
                        4 -> {
                            drawRoundRect(
                                color,
                                topLeft = Offset(w * 0.25f, h * 0.45f),
                                size = Size(w * 0.5f, h * 0.4f),
                                cornerRadius = CornerRadius(w * 0.06f),
                                style = st,
                            )
                            // The shackle's oval spans 0.2h to 0.7h, so its centre line is 0.45h,
                            // the body's top edge. A start of 180 with a sweep of 180 draws the
                            // upper half, which ends on that edge at 0.33w and 0.67w.
                            drawArc(
                                color,
                                180.0f,
                                180.0f,
                                useCenter = false,
                                topLeft = Offset(w * 0.33f, h * 0.2f),
                                size = Size(w * 0.34f, h * 0.5f),
                                style = st,
                            )
                        }
                        5 -> {
                            // The body spans 0.16w to 0.84w and 0.3h to 0.82h.
                            drawRoundRect(
                                color,
                                topLeft = Offset(w * 0.16f, h * 0.3f),
                                size = Size(w * 0.68f, h * 0.52f),
                                cornerRadius = CornerRadius(w * 0.06f),
                                style = st,
                            )
                            // The first two calls rise from the body's top corners inward to
                            // 0.16h. The third joins their upper ends, and the fourth is flat at
                            // 0.5h between 0.4 and 0.6.
                            scope.drawRoundedBorder(color, w, h, sw, 0.16f, 0.3f, 0.3f, 0.16f)
                            scope.drawRoundedBorder(color, w, h, sw, 0.84f, 0.3f, 0.7f, 0.16f)
                            scope.drawRoundedBorder(color, w, h, sw, 0.3f, 0.16f, 0.7f, 0.16f)
                            scope.drawRoundedBorder(color, w, h, sw, 0.4f, 0.5f, 0.6f, 0.5f)
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
            }
        }
    }
}
