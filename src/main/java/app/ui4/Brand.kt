package app.ui4

import androidx.compose.ui.graphics.Color

/**
 * Identidad visual de una marca: nombre, color de acento y las imágenes de logo e icono.
 */
data class Marca(
    val nombre: String,
    val acento: Color,
    val logo: d1.f_2?,
    val icono: d1.f_2?,
)
