package app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.ui4.AppColorsRed as Tono
import app.ui4.backgroundOverlay
import app.ui4.dialogCard

/** Acentos de los avisos del reproductor y de la caducidad del inicio. */
object AppColors {
    val AZUL: Color = Color(0xFF6EA8FE)
}

/**
 * Tarjeta de aviso del kit (dialogCard) con [accent] en la etiqueta y el borde, [widthFraction] del
 * ancho, [footer] bajo el mensaje y las [actions] al final.
 */
@Composable
fun NoticePanel(
    accent: Color,
    heading: String,
    title: String?,
    message: String,
    widthFraction: Float,
    footer: (@Composable () -> Unit)? = null,
    actions: @Composable () -> Unit,
) = dialogCard(Tono.MENTA, heading, title.orEmpty(), message, Modifier.fillMaxWidth(widthFraction), color = accent,
    extra = footer?.let { { it() } }, content = actions)
