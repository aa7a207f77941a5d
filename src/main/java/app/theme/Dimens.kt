package app.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import app.ui4.Medidas
import app.ui4.ThemeColors

/** The screen margins of the player's overlays. */
object Dimens {
    val ScreenPaddingHorizontal: Dp = Medidas.margenHorizontal
    val ScreenPaddingVertical: Dp = Medidas.margenSuperior
}

