package app.ui4

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Marca en uso: la blanca que da el panel (ColorUtils.themeState) o, sin ella, la de la app. */
object MarcaActual {
    /** Hay una marca blanca: su icono y su logotipo sustituyen al escudo y al nombre de la app. */
    val tieneLogo: Boolean
        get() = ColorUtils.themeState.value != null
}

/** Colores de los botones y diálogos comunes. */
object Colores {
    val textoSecundario: Color = Color(0xFFE6ECE8)
    val leyenda: Color = Color(0xFF9FB0A7)
    val dialogo: Color = Color(0xFF9FB0A7)
}

/** Colores de texto y fondo de las pantallas de conexión y los avisos. */
object Paleta {
    val textoPrincipal: Color = Color(0xFFC9D2CD)
    val textoApagado: Color = Color(0xFF6E7B74)
    val error: Color = Color(0xFFFF6B6B)
}

/** Tono del borde y la etiqueta de una tarjeta de diálogo (el icono de alertCard, como lo nombran las novedades). */
enum class AppColorsRed(val color: Color) {
    ROJO(Color(0xFFFF6B6B)),
    AMBAR(Color(0xFFFFC24D)),
    MENTA(ThemeColors.primary),
}

/** Márgenes de pantalla. */
object Medidas {
    val margenHorizontal: Dp = 48.dp
    val margenSuperior: Dp = 27.dp
}

/** Solicitante del foco que una pantalla pide al abrirse. */
class FocoInicial {
    val solicitante = FocusRequester()
}

/** Capa que retiene el foco y las teclas mientras algo está en curso. */
@Composable
fun BloqueoOverlay() {
    val foco = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }
    Box(Modifier.fillMaxSize().focusRequester(foco).focusable().onKeyEvent { true })
}
