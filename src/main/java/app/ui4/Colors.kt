package app.ui4

import androidx.compose.ui.graphics.Color

/**
 * Palette built once at object load.
 */
object Colors {
    // The accent in use (ColorUtils.accent), so it always follows the brand.
    val accent: Color
        get() = ColorUtils.accent()
    val lightBackground: Color = Color(4294112755L)
    val lightSurface: Color = Color(4293324008L)
    val lightOutline: Color = Color(4291416781L)
    val mutedGray: Color = Color(4289640626L)
    val mediumGray: Color = Color(4287338899L)
    val darkGray: Color = Color(4286483845L)
    val mint: Color = Color(4293197808L)
    val red: Color = Color(4294924895L)
}
