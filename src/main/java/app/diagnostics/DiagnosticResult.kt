package app.diagnostics

/** Resultado de un diagnóstico ya terminado. */
data class DiagnosticResult(
    val reference: String,
    val startMs: Long,
    val endMs: Long,
    val automatic: Boolean,
    val measures: Measurements,
) {
    /** Resolución que permiten la conexión y el aparato, o null si la velocidad no se midió. */
    fun classifyResolution(): Resolution? {
        // This is the same guard as the VELOCIDAD check, so null exactly when that check is
        // SIN_MEDIR.
        val mbps = measures.speedMbps?.takeIf { measures.meter && !it.isNaN() && it >= 0 } ?: return null
        // Only confirmed instability blocks 4K. Unmeasured stability does not.
        val kftBitting = DiagnosticRules.pingStatus(measures.stabilityEchos) != CheckStatus.INSUFICIENTE
        val k = measures.apparatus
        return when {
            // The screen only blocks 4K when it is known not to be 4K, while HEVC hardware must be
            // confirmed true.
            mbps >= DiagnosticRules.RECOMMENDED_4K_MBPS && k?.hevc4kHardware == true && k?.screen4k != false && kftBitting -> Resolution.CUATRO_K
            mbps >= 8.0 -> Resolution.HD
            else -> Resolution.SD
        }
    }

    /** Cantidad de chequeos que sí se midieron. */
    fun countMeasured(): Int =
        DiagnosticRules.buildChecks(measures).count { it.value != CheckStatus.SIN_MEDIR }

    /** Cantidad de chequeos correctos. */
    fun countCorrect(): Int =
        DiagnosticRules.buildChecks(measures).count { it.value == CheckStatus.CORRECTO }

    /**
     * This replaces the data-class default so the log shows Spanish labels. The nested measures
     * use their own toString.
     */
    override fun toString(): String =
        "ResultadoDelDiagnostico(referencia=$reference, inicioMs=$startMs, finMs=$endMs, automatico=$automatic, medidas=$measures)"
}
