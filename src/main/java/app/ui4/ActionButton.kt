package app.ui4

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.transition.Transition

/** Color liso que se ve mientras la imagen carga o si falla. */
val ColorFondoImagen = Color(0xFF1A1A1A)

/**
 * Imagen remota de 186x279 sin transición, con fondo liso mientras carga o si falla.
 */
@Composable
fun ActionButton(
    imagenUrl: String?,
    nombre: String,
    modifier: Modifier,
    alFallar: (() -> Unit)? = null,
) {
    // Decodes at a fixed 186x279 regardless of view size, with memory and disk caching and no
    // crossfade.
    val request = ImageRequest.Builder(LocalContext.current)
        .data(imagenUrl)
        .size(186, 279)
        .memoryCachePolicy(CachePolicy.ENABLED)
        .diskCachePolicy(CachePolicy.ENABLED)
        .transitionFactory(Transition.Factory.NONE)
        .build()
    // The error painter matches the placeholder, so a failed load looks like one still loading;
    // only alFallar reports it.
    AsyncImage(
        model = request,
        contentDescription = nombre,
        modifier = modifier,
        placeholder = ColorPainter(ColorFondoImagen),
        error = ColorPainter(ColorFondoImagen),
        onError = { alFallar?.invoke() },
        contentScale = ContentScale.Crop,
    )
}
