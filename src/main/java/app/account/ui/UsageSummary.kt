package app.account.ui

/**
 * Resumen de dispositivos: cuántos hay en uso, el máximo y las conexiones
 * (estos dos últimos pueden faltar).
 */
internal data class UsageSummary internal constructor(
    val enUso: Int,
    val maximo: Int?,
    val conexiones: Int?
) {
    /**
     * A null maximo or conexiones prints as "null".
     */
    override fun toString(): String =
        "Resumen(enUso=" + enUso + ", maximo=" + maximo + ", conexiones=" + conexiones + ")"
}
