/*
 * Builds the content of the player's animated banners as a composable lambda that runs inside an
 * AnimatedVisibilityScope. The `desempaquetar` value picks the variant. With 0, a pill shows the
 * current image mode and a hint for switching it; any other value shows a catalog-update summary.
 * Each variant casts `uiState.value` to its own type, so callers must pass a `PlayerUiState` for 0
 * and a `NewsItem` or null otherwise. A value of the wrong type throws.
 */
package app.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.classification.NewsItem
import app.classification.NoveltyKeys
import app.ui4.captionText as BannerTitle
import app.ui4.ColorUtils
import app.ui4.ThemeColors
import app.ui4.Colores

/**
 * Contenido de los avisos animados del reproductor. Con [desempaquetar] = 0 muestra
 * el modo de imagen actual y cómo cambiarlo; con cualquier otro valor, el resumen
 * de novedades del catálogo (nada si no hay resumen).
 */
internal fun animatedBannerContent(
    uiState: State<Any?>,
    desempaquetar: Int,
): @Composable AnimatedVisibilityScope.() -> Unit = {
    when (desempaquetar) {
        0 -> {
            // The clip comes before the background and border so that both are drawn inside the
            // circular pill shape.
            Row(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(ThemeColors.background.copy(alpha = 0.94f))
                    .border(0.75.dp, ColorUtils.currentColor().copy(alpha = 0.3f), CircleShape)
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only ordinals 0 and 1 are mapped; any other image mode throws here. A new mode
                // therefore needs a branch in this block and in the hint block below.
                val titulo = when ((uiState.value as PlayerUiState).modoImagen.ordinal) {
                    0 -> "IMAGEN AJUSTADA"
                    1 -> "PANTALLA LLENA"
                    else -> throw NoWhenBranchMatchedException()
                }
                BannerTitle(titulo)
                Spacer(modifier = Modifier.width(12.dp))
                // The hint uses the same ordinal mapping as the title, so the two texts always
                // describe the same mode.
                val ayuda = when ((uiState.value as PlayerUiState).modoImagen.ordinal) {
                    0 -> "\u25b2 para llenar la pantalla"
                    1 -> "Se recortan los bordes  \u00b7  \u25b2 para ajustar"
                    else -> throw NoWhenBranchMatchedException()
                }
                Text(
                    text = ayuda,
                    color = Colores.leyenda,
                    fontSize = 11.5.sp,
                )
            }
        }
        else -> {
            // A null state composes nothing, which leaves the banner empty.
            val state = uiState.value as NewsItem?
            if (state != null) {
                val shape = RoundedCornerShape(10.dp)
                // The width is capped at 460dp; longer summaries wrap, using the 15sp line height
                // set on the text.
                Row(
                    modifier = Modifier
                        .widthIn(max = 460.dp)
                        .clip(shape)
                        .background(Color(0xF20D1210), shape)
                        .border(0.75.dp, ColorUtils.currentColor().copy(alpha = 0.35f), shape)
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A 6dp dot in the current accent colour marks the summary.
                    Box(
                        modifier = Modifier
                            .size(6.dp)
                            .clip(CircleShape)
                            .background(ColorUtils.currentColor())
                    )
                    Spacer(modifier = Modifier.width(10.dp))

                    // A count adds a part only when it is positive, with the singular noun when it
                    // equals 1. For example, counts of 1 movie and 3 series give the formatted 1
                    // with "película" and the formatted 3 with "series".
                    val news = buildList {
                        if (state.movieCount > 0) {
                            add("${NoveltyKeys.formatThousands(state.movieCount)} ${if (state.movieCount == 1) "película" else "películas"}")
                        }
                        if (state.seriesCount > 0) {
                            add("${NoveltyKeys.formatThousands(state.seriesCount)} ${if (state.seriesCount == 1) "serie" else "series"}")
                        }
                    }
                    // Two parts are joined with " y ". If both counts are zero, this description
                    // is empty and only the plural adjective follows the dot.
                    val newsDescription = news.joinToString(" y ")
                    val totalNews = state.movieCount + state.seriesCount
                    // Agreement uses the combined total. For example, 1 movie and 0 series gives
                    // "nueva", while 1 and 1 gives "nuevas".
                    val newsPlural = if (totalNews == 1) "nueva" else "nuevas"
                    Text(
                        text = "Catálogo actualizado · $newsDescription $newsPlural",
                        color = Color(0xFFE4FFF0),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 15.sp,
                    )
                }
            }
        }
    }
}
