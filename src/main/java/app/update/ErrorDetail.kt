package app.update

/**
 * Empaqueta los datos del error (estado, mensaje, identificador de sesión) que acompañan
 * el aviso de la instalación.
 */
data class ErrorDetail(
    val state: Int,
    val message: String?,
    val session: Int?,
) {
    /**
     * A null message or session prints as the word null.
     */
    override fun toString(): String = "Detalle(estado=$state, mensaje=$message, sesion=$session)"
}
