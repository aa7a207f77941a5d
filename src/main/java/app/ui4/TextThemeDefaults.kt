package app.ui4

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Holds the shared text theme and a default style, both built once when the object loads.
 */
object TextThemeDefaults {
    private val SemiBold = FontWeight.SemiBold
    private val Bold = FontWeight.Bold
    private val Medium = FontWeight.Medium
    private val Normal = FontWeight.Normal

    // Twelve styles, from headlineLarge to labelSmall; the three display styles keep their
    // defaults. Font size and line height go in pairs, for example 40 with 48 and 14 with 20.
    val textTheme: Typography = Typography(
        headlineLarge = TextStyle(fontSize = 40.sp, fontWeight = Normal, fontFamily = FontFamily.SansSerif,
            letterSpacing = (-0.5).sp, lineHeight = 48.sp),
        headlineMedium = TextStyle(fontSize = 32.sp, fontWeight = SemiBold, fontFamily = FontFamily.SansSerif,
            lineHeight = 40.sp),
        headlineSmall = TextStyle(fontSize = 26.sp, fontWeight = SemiBold, fontFamily = FontFamily.SansSerif,
            lineHeight = 34.sp),
        titleLarge = TextStyle(fontSize = 28.sp, fontWeight = SemiBold, fontFamily = FontFamily.SansSerif,
            lineHeight = 36.sp),
        titleMedium = TextStyle(fontSize = 22.sp, fontWeight = Bold, fontFamily = FontFamily.SansSerif,
            lineHeight = 30.sp),
        titleSmall = TextStyle(fontSize = 18.sp, fontWeight = Bold, fontFamily = FontFamily.SansSerif,
            lineHeight = 26.sp),
        bodyLarge = TextStyle(fontSize = 18.sp, fontWeight = Medium, fontFamily = FontFamily.SansSerif,
            lineHeight = 26.sp),
        bodyMedium = TextStyle(fontSize = 16.sp, fontWeight = Medium, fontFamily = FontFamily.SansSerif,
            lineHeight = 24.sp),
        bodySmall = TextStyle(fontSize = 14.sp, fontWeight = Medium, fontFamily = FontFamily.SansSerif,
            lineHeight = 20.sp),
        labelLarge = TextStyle(fontSize = 16.sp, fontWeight = SemiBold, fontFamily = FontFamily.SansSerif,
            letterSpacing = 0.5.sp, lineHeight = 22.sp),
        labelMedium = TextStyle(fontSize = 14.sp, fontWeight = Bold, fontFamily = FontFamily.SansSerif,
            letterSpacing = 0.5.sp, lineHeight = 20.sp),
        labelSmall = TextStyle(fontSize = 12.sp, fontWeight = Medium, fontFamily = FontFamily.Monospace,
            letterSpacing = 1.sp, lineHeight = 16.sp),
    )

    // Repeats the arguments of the last theme entry: size 12, Medium weight, letter spacing 1,
    // line height 16.
    val defaultTextStyle: TextStyle = TextStyle(fontSize = 12.sp, fontWeight = Medium, fontFamily = FontFamily.Monospace,
        letterSpacing = 1.sp, lineHeight = 16.sp)
}
