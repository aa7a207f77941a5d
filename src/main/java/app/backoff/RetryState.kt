package app.backoff

/**
 * Singleton que lleva el estado de los reintentos por 503.
 *
 * @property retryCount intento de reintento actual.
 * @property maxRetries total de reintentos; 0 si no hay reintentos en curso.
 * @property lastStatus último status emitido ("reintentos_503:X/Y").
 */
object RetryState {
    var retryCount = 0
    var maxRetries = 0
    private var lastStatus = ""

    /**
     * Devuelve el status de reintento actual si [maxRetries] no es 0 y no coincide con el
     * último emitido; null en caso contrario. Recuerda el status devuelto para no duplicarlo.
     * @return status formateado, o null si no hay nada nuevo que emitir.
     */
    @Synchronized
    fun nextRetryStatus(): String? {
        if (maxRetries == 0) return null

        // Example: retryCount 2 and maxRetries 5 give "reintentos_503:2/5".
        val status = "reintentos_503:${retryCount}/$maxRetries"
        // Each X/Y pair is returned once; calling again without a change yields null.
        if (status == lastStatus) return null
        lastStatus = status
        return status
    }
}
