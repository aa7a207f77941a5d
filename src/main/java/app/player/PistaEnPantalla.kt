package app.player

/**
 * Una pista mostrada en pantalla: nombre, detalle opcional y si está elegida.
 *
 * @property nombre texto principal de la pista.
 * @property detalle detalle auxiliar y opcional mostrado junto al nombre.
 * @property elegida true => la pista está elegida.
 */
data class PistaEnPantalla(
    val nombre: String,
    val detalle: String?,
    val elegida: Boolean,
)
