package app.ui4

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Color de la esquina de una carátula guardada: el acento, como el corazón de «Guardar». */
val MarkAccentColor: Color
    @Composable get() = ColorUtils.accent()

