package app.account.ui

/** Línea de estado: texto, si está activa y si lleva punto. */
data class TextStatus(
    val texto: String,
    val activo: Boolean,
    val conPunto: Boolean,
)
