package app.update.model

/**
 * Actualización
 *
 * Negativa a instalar una actualización.
 *
 * @property versionCode Código de la versión que se intentaba instalar.
 * @property motivo Motivo de la negativa.
 * @property freeBytes Espacio libre, si se conoce.
 * @property assignableBytes Espacio asignable, si se conoce.
 * @property code Código de error del instalador, si lo hay.
 */
data class InstallRejection(
    val versionCode: Long,
    val motivo: AvisoEstado,
    val freeBytes: Long?,
    val assignableBytes: Long?,
    val code: String?
) {
    /**
     * Labels fields in Spanish; unknown byte counts and a missing code print as null, e.g.
     * libres=null.
     */
    override fun toString(): String =
        "Negativa(versionCode=$versionCode, motivo=$motivo, libres=$freeBytes, " +
            "asignables=$assignableBytes, codigo=$code)"
}
