package app.catalog

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Fondo de la ficha, sobre el que se funden la imagen y los degradados. */
val DetailBackground: Color = Color(0xFF0A0F0D)

// Insignia con la posición del Top 10: un número grande con degradado a la izquierda de la carátula.
val RankBadgeWideWidth = 64.dp
val RankBadgeNarrowWidth = 42.dp
val RankBadgeOverlap = 12.dp
val RankBadgeBottomInset = 2.dp
val RankBadgeHeight = 86.dp
val RankBadgeFontSize = 88.sp
val RankBadgeLetterSpacing = (-4).sp
val RankBadgeTopColor: Color = Color(0xFFE8EEEA)
val RankBadgeMidColor: Color = Color(0xFFB9C4BE)
val RankBadgeBottomColor: Color = Color(0xFF59645E)

/** Clase de botón de la ficha: relleno con el acento, translúcido o solo texto. */
enum class ContentRef { PRINCIPAL, SECUNDARIO, TERCIARIO }

// Colores de la ficha y de la lista de episodios.
val ColorOnAccent: Color = Color(0xFF07120C)
val ColorTextPrimary: Color = Color(0xFFF2F5F3)
val ColorTextSecondary: Color = Color(0xFFAEB8B2)
val ColorWatched: Color = Color(0xFF8B9993)
val ColorWatchedCaption: Color = Color(0xFF7E8D85)
val ColorLabel: Color = Color(0xFF7E8D85)
val ColorEpisodeTitle: Color = Color(0xFFE6ECE8)
val ColorDuration: Color = Color(0xFF8B9993)
val ColorBody: Color = Color(0xFFD6DED9)
val ColorScrim: Color = Color(0xB3000000)
val PlotTextColor: Color = Color(0xFFD6DED9)
val ScrollHintColor: Color = Color(0xFF8B9993)
