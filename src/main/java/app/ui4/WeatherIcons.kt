package app.ui4

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp
import java.util.Locale

val sunColor: Color = ThemeColors.SUN
val moonColor: Color = ThemeColors.MOON
val sunGlow: Color = sunColor.copy(alpha = 0.18F)
val cloudGlow: Color = ThemeColors.CLOUD.copy(alpha = 0.1F)
val rainGlow: Color = ThemeColors.RAIN.copy(alpha = 0.14F)

/**
 * Every icon is built once when the object loads, on a 64 by 64 viewport drawn at 24 by 24.
 */
object WeatherIcons {
    val clearIcon: ImageVector
    val partlyCloudyIcon: ImageVector
    val cloudyIcon: ImageVector
    val rainIcon: ImageVector
    val stormIcon: ImageVector
    val snowIcon: ImageVector
    val fogIcon: ImageVector
    val windIcon: ImageVector
    val clearNightIcon: ImageVector
    val cloudyNightIcon: ImageVector

    init {
        // Sun centred at 32,32 with disc radius 11, rays running from radius 17 to 23, stroke
        // width 3.
        clearIcon = buildIcon("despejado") { sun(32.0F, 32.0F, 11.0F, 17.0F, 23.0F, 3.0F) }
        partlyCloudyIcon = buildIcon("poco_nuboso") {
            sun(24.0f, 24.0f, 8.0f, 12.5f, 17.0f, 2.6f)
            defaultCloud(4.0f, 6.0f, cloudGlow)
        }
        // The back cloud is shifted by -8,-6 and scaled 0.85. The front cloud is added after it,
        // so it is drawn over it.
        cloudyIcon = buildIcon("nublado") {
            cloud(-8.0F, -6.0F, cloudGlow, ThemeColors.CLOUD_SHADE, 0.85F)
            defaultCloud(2.0F, 2.0F, ThemeColors.CLOUD_LIGHT)
        }
        rainIcon = buildIcon("lluvia") {
            defaultCloud(0.0F, -6.0F, cloudGlow)
            path("M24 46 L21 55 M33 46 L30 55 M42 46 L39 55", ThemeColors.RAIN_DROP)
        }
        stormIcon = buildIcon("tormenta") {
            defaultCloud(0.0f, -6.0f, cloudGlow)
            path("M34 42 L27 51 H33 L29 59 L39 48 H33 L37 42 Z", sunColor, 1.5f, sunColor)
        }
        snowIcon = buildIcon("nieve") {
            defaultCloud(0.0f, -6.0f, cloudGlow)
            // Each pair is the top of one mark: a stroke 8 units down plus an X 7 units wide.
            // For example, (23, 47) yields "M23.0 47.0 V55.0 M19.5 49.0 L26.5 53.0 M19.5 53.0
            // L26.5 49.0".
            listOf(23.0f to 47.0f, 33.0f to 51.0f, 43.0f to 47.0f).forEach { (x, y) ->
                path(
                    "M$x $y V${y + 8.0f} M${x - 3.5f} ${y + 2.0f} L${x + 3.5f} ${y + 6.0f} M${x - 3.5f} ${y + 6.0f} L${x + 3.5f} ${y + 2.0f}",
                    ThemeColors.RAIN,
                    2.4f,
                )
            }
        }
        fogIcon = buildIcon("niebla") {
            defaultCloud(0.0F, -10.0F, cloudGlow)
            path("M14 44 H50 M18 51 H46 M22 58 H42", ThemeColors.FOG)
        }
        windIcon = buildIcon("viento") {
            path("M10 26 H38 A7 7 0 1 0 31 19", moonColor)
            val fog = ThemeColors.FOG
            path("M10 36 H48 A7 7 0 1 1 41 43", fog)
            path("M16 46 H30", fog)
        }
        clearNightIcon = buildIcon("noche_despejada") {
            path("M38 14 A19 19 0 1 0 50 40 A15 15 0 0 1 38 14 Z", ThemeColors.MOON, glow = rainGlow)
            path("M48 14 V20 M45 17 H51", moonColor, 2.4f)
        }
        cloudyNightIcon = buildIcon("noche_nubosa") {
            path("M30 10 A14 14 0 1 0 40 30 A11 11 0 0 1 30 10 Z", ThemeColors.MOON, 2.8f, rainGlow)
            defaultCloud(4.0f, 8.0f, ThemeColors.CLOUD)
        }
    }

    fun buildIcon(id: String, content: ImageVector.Builder.() -> Unit): ImageVector {
        val builder = ImageVector.Builder(id, 24.0F.dp, 24.0F.dp, 64.0F, 64.0F)
        builder.content()
        return builder.build()
    }
}

fun ImageVector.Builder.cloud(offsetX: Float, offsetY: Float, glowColor: Color, lineColor: Color, scale: Float) {
    // addGroup must stay paired with clearGroup below; the cloud path added between them takes
    // the scale and offsets given here.
    addGroup("", 0.0F, 0.0F, 0.0F, scale, scale, offsetX, offsetY)
    // Stroke width 3, with the glow fill.
    path("M20 46 H45 A10 10 0 0 0 45 26 A14 14 0 0 0 19.5 23 A11.5 11.5 0 0 0 20 46 Z", lineColor, glow = glowColor)
    clearGroup()
}

fun ImageVector.Builder.defaultCloud(offsetX: Float, offsetY: Float, glowColor: Color) {
    cloud(offsetX, offsetY, glowColor, ThemeColors.CLOUD, 1.0F)
}

fun ImageVector.Builder.sun(cx: Float, cy: Float, radius: Float, innerRadius: Float, outerRadius: Float, strokeWidth: Float) {
    // Disc drawn as two half arcs
    val left = cx - radius
    // A single arc whose start and end points coincide draws nothing, so the disc is two half
    // arcs. For cx 32 and radius 11 the path runs from 21.0,32.0 to 43.0,32.0 and back.
    val sunPath = "M" + left + " " + cy + " A" + radius + " " + radius + " 0 1 0 " + (cx + radius) + " " + cy + " A" + radius + " " + radius +
        " 0 1 0 " + left + " " + cy + " Z"
    path(sunPath, sunColor, glow = sunGlow)

    // Rays
    for (i in 0 until 8) {
        // Eight rays 45 degrees apart, the first at angle 0 pointing along positive x.
        val angle = Math.toRadians(i * 45.0)
        val x1 = Math.cos(angle) * innerRadius + cx
        val y1 = Math.sin(angle) * innerRadius + cy
        val x2 = Math.cos(angle) * outerRadius + cx
        val y2 = Math.sin(angle) * outerRadius + cy
        // Locale.US keeps a dot as the decimal mark. A comma locale would emit commas, which
        // path syntax reads as separators.
        val locale = Locale.US
        val rayPath = "M" + String.format(locale, "%.1f", x1) + " " + String.format(locale, "%.1f", y1) +
            " L" + String.format(locale, "%.1f", x2) + " " + String.format(locale, "%.1f", y2)
        // The given stroke width and no fill.
        path(rayPath, sunColor, strokeWidth)
    }
}

/** Adds a stroked path in [strokeColor], filled with [glow] when one is given. */
fun ImageVector.Builder.path(pathData: String, strokeColor: Color, strokeWidth: Float = 3.0F, glow: Color? = null) {
    val nodes = PathParser().parsePathString(pathData).toNodes()
    addPath(
        nodes,
        fill = glow?.let { SolidColor(it) },
        stroke = SolidColor(strokeColor),
        strokeLineWidth = strokeWidth,
        strokeLineCap = StrokeCap.Round,
        strokeLineJoin = StrokeJoin.Round,
    )
}
