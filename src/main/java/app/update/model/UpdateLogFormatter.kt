package app.update.model

/**
 * Actualización
 *
 * Extrae códigos de error del instalador y compone los reportes de actualización,
 * recortados a [MAX_ERROR_LENGTH] caracteres.
 */
object UpdateLogFormatter {

    val allowedErrorCodes: Set<Int> = setOf(28, 30)

    /**
     * Extrae el primer código INSTALL_FAILED_ o INSTALL_PARSE_FAILED_ del texto, o null.
     */
    fun extractInstallFailure(extraInfo: String?): String? {
        if (extraInfo == null) return null
        // Word boundaries and [A-Z_]+ end the code at the first other character: "Failure
        // [INSTALL_FAILED_INSUFFICIENT_STORAGE]" yields INSTALL_FAILED_INSUFFICIENT_STORAGE.
        val match = Regex("\\b(INSTALL_(?:FAILED|PARSE_FAILED)_[A-Z_]+)\\b").find(extraInfo)
        return match?.groupValues?.get(1)
    }

    /**
     * Compone el reporte de actualización no instalada: motivo, código sin los prefijos
     * INSTALL_FAILED_ / INSTALL_PARSE_FAILED_, [huecoMb] en MiB y tipo de dispositivo.
     */
    fun buildNotInstalledReport(
        reason: AvisoEstado,
        extraInfo: String?,
        huecoMb: Long?,
        isFire: Boolean
    ): String {
        // At most one prefix can match, so their order has no effect; a null extraInfo becomes
        // "-".
        val failure = extraInfo
            ?.removePrefix("INSTALL_FAILED_")
            ?.removePrefix("INSTALL_PARSE_FAILED_")
            ?: "-"
        // Whole-MiB division: 3_145_728 gives "3", anything under 1_048_576 gives "0", and
        // negatives clamp to "0".
        val hole = huecoMb?.let { (it / 1_048_576L).coerceAtLeast(0L).toString() } ?: "-"
        val reasonName = reason.name.lowercase()
        val device = if (isFire) "fire" else "resto"

        // Cut to 64 characters, so a long code can drop the device suffix.
        return "actualizacion:no_instalada:$reasonName:$failure:$hole:$device".take(MAX_ERROR_LENGTH)
    }

    /**
     * Compone el reporte de actualización sin respuesta, con el tiempo transcurrido en segundos.
     */
    fun buildNoResponseReport(model: String, elapsedMs: Long): String =
        "actualizacion:sin_respuesta:$model:${(elapsedMs / 1000).coerceAtLeast(0L)}"
            .take(MAX_ERROR_LENGTH)

    /**
     * ¿Reintentar?
     *
     * Sí si el fallo es ambiguo o si hubo menos de 3 fallos.
     *
     * @param failureCount intentos fallidos acumulados.
     * @param isAmbiguous true si el fallo es ambiguo.
     */
    fun shouldRetry(failureCount: Int, isAmbiguous: Boolean): Boolean =
        isAmbiguous || failureCount < 3

    private const val MAX_ERROR_LENGTH = 64
}
