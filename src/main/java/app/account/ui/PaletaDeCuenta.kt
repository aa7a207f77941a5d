package app.account.ui

import androidx.compose.ui.graphics.Color
import app.ui4.ColorPalette

/* El gris de las notas y fechas de las pantallas de cuenta, junto a los tonos del kit (app.ui4.ColorPalette). */
val ColorPalette.Hint: Color get() = Color(0xFF7E8D85)
