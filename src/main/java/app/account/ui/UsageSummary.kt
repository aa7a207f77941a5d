package app.account.ui

/**
 * Resumen de dispositivos: cuántos hay en uso, el máximo y las conexiones
 * (estos dos últimos pueden faltar).
 */
data class UsageSummary(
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
