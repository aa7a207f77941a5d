package com.dorvivik.core.network.central

import com.dorvivik.core.network.activation.ActivationFlowError

/**
 * Sealed class representing the outcome of a code validation attempt.
 *
 * Implements [ActivationFlowError] for unified error handling in the activation flow.
 * Each error carries the HTTP status code it corresponds to, where there is one.
 *
 * Error categories:
 * - Client errors (invalid format, not found, already used, revoked, expired)
 * - Network errors (no internet, server unavailable)
 * - Unknown errors (unexpected responses)
 *
 * Retry policy:
 * - Format/not-found/used/revoked/expired → not retryable (wait for user action)
 * - Network/transient/unknown errors → retryable
 *
 * @property userMessage Spanish-language error message shown to the user.
 * @property isRetryable Whether the operation can be retried.
 */
sealed class CentralError(
    override val userMessage: String,
    override val isRetryable: Boolean,
    val statusCode: Int?
) : ActivationFlowError {

    /**
     * The activation code is not recognized by the central catalog.
     */
    object NotFound : CentralError(
        userMessage = "Este código no existe. Revísalo; si es correcto, pide otro desde tu dispositivo principal o a tu administrador.",
        isRetryable = false,
        statusCode = 404
    )

    /**
     * The code has already been redeemed.
     */
    object CodeAlreadyUsed : CentralError(
        userMessage = "Este código ya está activado. Para este dispositivo, pide un código de vinculación desde el principal (Multi-Dispositivos) o uno nuevo a tu administrador.",
        isRetryable = false,
        statusCode = 409
    )

    /**
     * The code exists but expired before redemption.
     */
    object CodeExpired : CentralError(
        userMessage = "Este código ha caducado. Pide uno nuevo a tu administrador.",
        isRetryable = false,
        statusCode = 410
    )

    /**
     * The code exists but is no longer valid.
     */
    object CodeRevoked : CentralError(
        userMessage = "Este código ya no es válido. Pide otro desde tu dispositivo principal (Multi-Dispositivos) o a tu administrador.",
        isRetryable = false,
        statusCode = 403
    )

    /**
     * The code format is invalid (not 8 alphanumeric characters).
     */
    object InvalidFormat : CentralError(
        userMessage = "El código tiene 8 letras o números, como ABCD-1234. Revísalo.",
        isRetryable = false,
        statusCode = 400
    )

    /**
     * Network error (no connection to the service).
     */
    object NetworkError : CentralError(
        userMessage = "No se ha podido conectar. Comprueba la conexión a internet y vuelve a intentarlo.",
        isRetryable = true,
        statusCode = null
    )

    /**
     * Server temporarily unavailable (503).
     */
    object TransientError : CentralError(
        userMessage = "El servicio de activación no responde. Vuelve a intentarlo en unos segundos.",
        isRetryable = true,
        statusCode = 503
    )

    /**
     * Unknown/unexpected error.
     */
    object UnknownError : CentralError(
        userMessage = "No se ha podido comprobar el código. Vuelve a intentarlo.",
        isRetryable = true,
        statusCode = null
    )

    override val technicalCode: String
        get() = this::class.simpleName ?: "CentralError"
}
