package app.ui4

import androidx.compose.ui.graphics.Color

/**
 * Palette color constants.
 */
object ColorPalette {

    val primary: Color = Color(4278717449L)

    val secondary: Color = Color(4278519558L)

    const val NONE: Int = 0

    /**
     * Copied from ThemeColors, so initializing this object first initializes ThemeColors.
     * ThemeColors never reads this object, so there is no initialization cycle.
     */
    val defaultPrimary: Color = ThemeColors.defaultPrimary

    val surface: Color = Color(4284790262L)

    val themePrimary: Color = ThemeColors.themePrimary

    val warning: Color = Color(4294959526L)

    /**
     * error, muted, placeholder and disabled use the same arguments as their ThemeColors
     * namesakes.
     */
    val error: Color = Color(4294924895L)

    val pending: Color = Color(4294947763L)

    val muted: Color = Color(4291416781L)

    val subtle: Color = Color(4290430399L)

    val disabled: Color = Color(4288655527L)

    val inactive: Color = Color(4287338899L)

    val placeholder: Color = Color(4286483845L)

    val highlight: Color = Color(4294112755L)

    val success: Color = Color(4278653452L)

    val BodyText: Color = Color(0xFFC9D2CD)
    val MutedText: Color = Color(0xFF6E7B74)
}
