package app.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import app.ui4.ColorUtils
import app.ui4.Medidas

// The kit's accent and screen margins under the names the player's cards and the home read.

val AccentColor: Color
    get() = ColorUtils.accent()

/** Márgenes que dejan las tarjetas pegadas a los bordes de la pantalla (Medidas del kit). */
val SafeAreaEnd: Dp = Medidas.margenHorizontal
val SafeAreaBottom: Dp = Medidas.margenSuperior
