package app.theme

import androidx.compose.ui.graphics.Color
import app.ui4.ThemeColors

/** The live screen's loading card colours: its veil, its text and its warning. */
object Theme {
    val negro: Color = ThemeColors.background
    val texto: Color = ThemeColors.neutral
    val rojo: Color = ThemeColors.softRed
}

/** The live screen's spinner and key hints, in the app's primary colour. */
val aquaLight: Color = ThemeColors.primary
