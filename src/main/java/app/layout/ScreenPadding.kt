package app.layout

import androidx.compose.ui.unit.Dp
import app.ui4.Medidas

/** Margen del borde derecho de las pantallas: el mismo que el lateral del kit. */
val ScreenEndPadding: Dp = Medidas.margenHorizontal
