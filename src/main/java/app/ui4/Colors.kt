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

    // The same palette under the index names that the live-TV channel list and the catalogue read:
    // swatchN is the Nth colour above, in declaration order.
    val swatch0: Color get() = accent
    val swatch1: Color get() = lightBackground
    val swatch2: Color get() = lightSurface
    val swatch3: Color get() = lightOutline
    val swatch5: Color get() = mutedGray
    val swatch7: Color get() = mediumGray
    val swatch8: Color get() = darkGray
    val swatch13: Color get() = mint
    val swatch15: Color get() = red
}
