package app.ui4

import androidx.compose.ui.graphics.Color

/**
 * Palette built once at object load.
 */
object Colors {
    // Taken from ThemeColors.accent rather than defined here, so it always follows that value.
    val accent: Color
        get() = ThemeColors.accent
    const val defaultIndex: Int = 0
    val lightBackground: Color = Color(4294112755L)
    val lightSurface: Color = Color(4293324008L)
    val lightOutline: Color = Color(4291416781L)
    val lightSurfaceVariant: Color = Color(4292271833L)
    val mutedGray: Color = Color(4289640626L)
    val softGray: Color = Color(4290430399L)
    val mediumGray: Color = Color(4287338899L)
    val darkGray: Color = Color(4286483845L)
    val slateGray: Color = Color(4288655527L)
    val darkSurface: Color = Color(4279903008L)
    val darkSurfaceVariant: Color = Color(4279968801L)
    val darkBackground: Color = Color(4279375893L)
    val mint: Color = Color(4293197808L)
    val nearBlack: Color = Color(4278653452L)
    val red: Color = Color(4294924895L)
    val lightRed: Color = Color(4294947765L)
}
