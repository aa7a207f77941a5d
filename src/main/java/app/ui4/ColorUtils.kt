/*
 * Keeps the brand theme in observable state and derives colors from it: currentColor reads the
 * brand accent or an unspecified fallback, and lerpColor, accent and the theme checks build on it.
 * It also parses #RRGGBB text into opaque colors and decodes image files downsampled to a
 * requested size.
 */
package app.ui4

import android.graphics.BitmapFactory
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.graphics.takeOrElse
import java.io.File
import java.util.regex.Pattern

object ColorUtils {
/**
 * Compose state: assigning a Brand or null here recomposes every composable that read it through
 * currentColor or the other helpers.
 */
@JvmField
val themeState = mutableStateOf<Brand?>(null)
val defaultColor = lazy { Color.Unspecified }
private const val MAX_PIXELS = 4 * 1024 * 1024


// 在 Oklab 空间中把当前主题色向白色插值
@JvmStatic
fun lerpColor(orginalColor: Color, animProgress: Float): Color {
    val currentColor = currentColor()
    // When currentColor() equals Color.Unspecified, the given color is returned unchanged
    // and animProgress is ignored.
    if (currentColor == Color.Unspecified) {
        return orginalColor
    } else {
        val colorFrom = Color.White
        val current = currentColor.convert(ColorSpaces.Oklab)
        val target = colorFrom.convert(ColorSpaces.Oklab)
        val cA = current.alpha
        val cR = current.red
        val cG = current.green
        val cB = current.blue
        val pA = target.alpha
        val pR = target.red
        val pG = target.green
        val pB = target.blue
        var ratio = animProgress
        // Progress is clamped to 0..1; at 0.25 each Oklab component is a quarter white's and three
        // quarters the theme color's.
        val lerpRatio =
            if (ratio < 0) 0f
        else if (ratio > 1) 1f
        else ratio
        val inverseLerpR = 1 - lerpRatio
        val Aₑ = pA * lerpRatio + cA * inverseLerpR
        val Rₑ = pR * lerpRatio + cR * inverseLerpR
        val Gₑ = pG * lerpRatio + cG * inverseLerpR
        val Bₑ = pB * lerpRatio + cB * inverseLerpR
        // Oklab's L, a and b are carried in the red, green and blue slots, and the mix is
        // converted back to white's color space, sRGB.
        return Color(
            red = Rₑ,
            green = Gₑ,
            blue = Bₑ,
            alpha = Aₑ,
            colorSpace = ColorSpaces.Oklab
        ).convert(colorFrom.colorSpace)
    }
}

@JvmStatic
fun parseHexColor(value: String): Color? {
    val trimmedValue = value.trim()
    val colorPattern = (Pattern.compile("^#[0-9A-Fa-f]{6}$")
    .matcher(trimmedValue).matches()).let { matches -> if (matches) trimmedValue else null }
    // For "#1A2B3C" the digits give 0x1A2B3C, and OR-ing with 0xFF000000 makes it fully opaque;
    // three- or eight-digit forms fail the pattern and yield null.
    return colorPattern?.substring(1)
        ?.toLong(16)
        ?.or(0xFF000000L)
        ?.let { Color(it) }
}

@JvmStatic
fun currentColor() : Color {
    return themeState.value?.acento ?: defaultColor.value
}

/** Acento de la marca, o el de la app (ThemeColors.primary) cuando no hay marca. */
@JvmStatic
fun accent(): Color = currentColor().takeOrElse { ThemeColors.primary }

@JvmStatic
fun isThemeEnabled() : Boolean {
    val currentTheme = themeState.value
    return (currentTheme != null) || !"".isBlank() || !"".isBlank() || !"".isBlank() || !"".isBlank()
}

@JvmStatic
fun currentThemeName() : String {
    return themeState.value?.nombre ?: if ("".isBlank()) "DorviVik" else ""
}

@JvmStatic
fun decodeSampledBitmap(file: File, reqW: Int, reqH: Int): ImageBitmap? {
    return runCatching {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        // The first pass reads only the header; a missing or undecodable file leaves the sizes at
        // or below zero.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        if (bounds.outWidth.toLong() * bounds.outHeight > MAX_PIXELS) return null
        var inSampleSize = 1
        // The sample size doubles until both sides fit: 1920x1080 into 400x300 needs 8, giving
        // 240x135.
        while (bounds.outWidth / inSampleSize > reqW || bounds.outHeight / inSampleSize > reqH) {
            inSampleSize *= 2
        }
        BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply {
            this.inSampleSize = inSampleSize
        })?.asImageBitmap()
    }.getOrNull()
}
}
