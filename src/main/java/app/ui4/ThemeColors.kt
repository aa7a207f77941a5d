/*
 * Holds fixed theme colours, each built once when the object loads; primaryColor is the only
 * member computed on every read, and it returns themePrimary.
 */
package app.ui4

import androidx.compose.ui.graphics.Color

/**
 * Theme color constants.
 */
object ThemeColors {

    /**
     * AppColorsRed.MENTA takes its colour from this value.
     */
    val primary: Color = Color(4286447539L)

    // Always equals primary. getPrimaryColor returns themePrimary instead, which is built from
    // a different argument.
    val defaultPrimary: Color = primary

    /**
     * Built from the same argument as SUN.
     */
    val themePrimary: Color = Color(4294950656L)

    val softRed: Color = Color(4294929259L)

    val background: Color = Color(4278717449L)

    val surface: Color = Color(4279046423L)

    /**
     * Color.White, not a packed value like the others.
     */
    val neutral: Color = Color.White

    val error: Color = Color(4294924895L)

    val muted: Color = Color(4291416781L)

    val placeholder: Color = Color(4286483845L)

    val dark: Color = Color(4278980878L)

    val info: Color = Color(4284790262L)

    val disabled: Color = Color(4288655527L)

    val highlight: Color = Color(4294240712L)

    val primaryColor: Color
        get() = themePrimary

    // Colores de los iconos del tiempo.
    val SUN: Color = Color(4294950656L)
    /**
     * Same argument as CLOUD_LIGHT.
     */
    val MOON: Color = Color(4293324008L)
    /**
     * Same argument as muted.
     */
    val CLOUD: Color = Color(4291416781L)
    val CLOUD_SHADE: Color = Color(4287338899L)
    val CLOUD_LIGHT: Color = Color(4293324008L)
    val RAIN: Color = Color(4284790262L)
    val RAIN_DROP: Color = Color(4292274939L)
    val FOG: Color = Color(4290430399L)
}
