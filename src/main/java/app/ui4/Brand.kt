package app.ui4

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap

/**
 * Identidad visual de una marca: nombre, color de acento y las imágenes de logo e icono.
 */
data class Brand(
    val nombre: String,
    val acento: Color,
    val logo: ImageBitmap?,
    val icono: ImageBitmap?,
)
