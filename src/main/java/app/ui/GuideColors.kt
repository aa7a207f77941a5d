package app.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import app.ui4.Colores
import app.ui4.Paleta
import app.ui4.ThemeColors

// The programme guide's colours, taken from the kit's palette (ThemeColors, Paleta, Colores): text
// from brightest to dimmest, programme cards lighter when selected, and dark text on the accent.

val GuideBackground: Color = ThemeColors.background
val CardActive: Color = ThemeColors.surface
val CardInactive: Color = ThemeColors.background
val TextPrimary: Color = Paleta.textoPrincipal
val TextSecondary: Color = Colores.leyenda
val TextDim: Color = Paleta.textoApagado
val TitleActive: Color = Paleta.textoPrincipal
val TitleUpcoming: Color = Colores.leyenda
val ChipTextActive: Color = Color.White
val ChipTextInactive: Color = Colores.leyenda
val OnAccent: Color = ThemeColors.background

