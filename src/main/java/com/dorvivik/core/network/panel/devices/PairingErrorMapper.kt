package com.dorvivik.core.network.panel.devices

/**
 * Traduce un `ProblemDetails` a [PairingError]. Función pura para testear.
 * Primero manda el `type` (último segmento tras '/'); si no se reconoce, el status HTTP.
 * El QuotaFull parsea el límite "N de M" del `detail`.
 */
internal object PairingErrorMapper {

    fun map(
        status: Int,
        problemType: String?,
        detail: String?,
        issuing: Boolean = false,
        retryAfterSeconds: Int? = null,
        step: Int? = null,
        activeCode: CodigoVivo? = null,
        horaDelPanelMs: Long? = null,
    ): PairingError {
        // Only the last segment after '/' counts, lowercased, so "x/errors/Code-Expired" becomes
        // "code-expired". A type without '/' is used whole.
        val code = problemType?.substringAfterLast('/')?.lowercase()

        // Un 404 sin `type` al emitir significa que la función todavía no está disponible,
        // no que el dispositivo no exista.
        if (issuing && status == 404 && code.isNullOrBlank()) return PairingError.NotAvailable

        // The type wins over the status: a 429 whose type is "max-devices-reached" still yields
        // QuotaFull. Unknown types fall through to the status check.
        when (code) {
            "client-token-invalid", "client-expired", "client-pending" ->
                return PairingError.SessionProblem
            // 429: cota de códigos pendientes sin redimir.
            "too-many-unused-codes" ->
                return PairingError.Bloqueado(
                    segundos = retryAfterSeconds ?: 0,
                    peldano = step ?: 0,
                    codigoVivo = activeCode.siVale(),
                    horaDelPanelMs = horaDelPanelMs,
                )
            "not-primary-device" -> return PairingError.NotPrimary
            "max-devices-reached" -> return quota(detail)
            "device-not-recognized", "validation-error" -> return PairingError.DeviceNotRecognized
            "cannot-revoke-primary" -> return PairingError.CannotRevokePrimary
            "not-found" -> return PairingError.DeviceNotFound
            // 429 con Retry-After.
            "pairing-rate-limited" ->
                return PairingError.EsperaCorta(segundos = retryAfterSeconds ?: 60)
            "code-expired" -> return PairingError.CodeExpired
        }

        // Status fallback for an absent or unrecognised type.
        return when (status) {
            409 -> quota(detail)
            410 -> PairingError.CodeExpired
            // A missing Retry-After defaults to 60 seconds, the same as pairing-rate-limited.
            // Bloqueado instead defaults to 0.
            429 -> PairingError.EsperaCorta(segundos = retryAfterSeconds ?: 60)
            400 -> PairingError.DeviceNotRecognized
            401 -> PairingError.SessionProblem
            403 -> PairingError.NotPrimary
            404 -> PairingError.DeviceNotFound
            else -> PairingError.Unknown(status)
        }
    }

    /** Cupo tope: si el texto del panel no trae "N de M", current y max quedan null. */
    private fun quota(detail: String?): PairingError.QuotaFull {
        // Takes the first match only, so "3 de 5 dispositivos" gives current 3 and max 5. A null
        // detail or text without the pattern leaves both null.
        val m = detail?.let { QUOTA_REGEX.find(it) }
        return PairingError.QuotaFull(
            current = m?.groupValues?.getOrNull(1)?.toIntOrNull(),
            max = m?.groupValues?.getOrNull(2)?.toIntOrNull(),
            detail = detail,
        )
    }

    /** Extrae el límite "N de M" del detail del panel para el cupo tope. */
    private val QUOTA_REGEX = Regex("""(\d+)\s+de\s+(\d+)""")
}
