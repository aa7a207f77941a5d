package com.dorvivik.core.network.panel

import com.dorvivik.core.network.activation.ActivationFlowError

/**
 * Errores del contrato con el panel, con mensajes de usuario en
 * español. Implementa ActivationFlowError.
 */
sealed class PanelError(
    override val userMessage: String,
    override val isRetryable: Boolean,
    override val backoffMs: Long = 0L,
    val statusCode: Int? = null,
) : ActivationFlowError {
    /**
     * Gives the concrete object's simple name, for example "CodeRevoked". The fallback applies
     * only to a class with no simple name. statusCode alone does not identify an error, because
     * 409 maps to both AlreadyActivated and MaxDevices and 403 to both CodeRevoked and
     * PanelDisabled. InvalidContract, NetworkError and UnknownError carry no statusCode.
     * UnknownError and NetworkError are retryable with zero backoff.
     */
    override val technicalCode: String get() = this::class.simpleName ?: "PanelError"

    /** HTTP 404. */
    object CodeNotFound : PanelError(
        "Este código no existe. Revísalo o pide uno nuevo.",
        isRetryable = false, statusCode = 404,
    )

    /** HTTP 409: el código ya está activado. */
    object AlreadyActivated : PanelError(
        "Este código ya está activado. Pide uno nuevo a tu administrador.",
        isRetryable = false, statusCode = 409,
    )

    /** HTTP 403: código revocado. */
    object CodeRevoked : PanelError(
        "Este código ya no es válido. Pide otro desde tu dispositivo " +
            "principal (Multi-Dispositivos) o a tu administrador.",
        isRetryable = false, statusCode = 403,
    )

    /** HTTP 410: código caducado. */
    object CodeExpired : PanelError(
        "Este código ha caducado. Si es un código de vinculación, pide otro " +
            "desde el dispositivo principal; si te lo dio tu administrador, " +
            "pídele uno nuevo.",
        isRetryable = false, statusCode = 410,
    )

    /** HTTP 409: tope de dispositivos alcanzado. */
    object MaxDevices : PanelError(
        "Tu cuenta ha alcanzado el máximo de dispositivos. Desvincula uno " +
            "desde el dispositivo principal (Mi cuenta › Multi-Dispositivos) o " +
            "contacta con tu administrador.",
        isRetryable = false, statusCode = 409,
    )

    /** HTTP 403: panel deshabilitado. */
    object PanelDisabled : PanelError(
        "El servicio no está disponible en este momento. Inténtalo más tarde.",
        isRetryable = false, statusCode = 403,
    )

    /** HTTP 400: configuración no válida. */
    object InvalidConfig : PanelError(
        "No se ha podido activar el servicio. Inténtalo de nuevo en unos minutos.",
        isRetryable = false, statusCode = 400,
    )

    /** HTTP 503. Reintentable. */
    object ServiceUnavailable : PanelError(
        "El servidor no responde. Vuelve a intentarlo en unos segundos.",
        isRetryable = true, backoffMs = 5_000, statusCode = 503,
    )

    /** HTTP 500. Reintentable. */
    object InternalError : PanelError(
        "El servidor no responde. Vuelve a intentarlo en unos minutos.",
        isRetryable = true, backoffMs = 60_000, statusCode = 500,
    )

    /** El servidor respondió con un formato que el cliente no reconoce. */
    object InvalidContract : PanelError(
        "El servidor ha respondido con un formato no válido. Vuelve a intentarlo en unos minutos.",
        isRetryable = true, backoffMs = 60_000,
    )

    /** Sin conexión / host inalcanzable / timeout. */
    object NetworkError : PanelError(
        "No se ha podido conectar. Comprueba la conexión a internet y vuelve a intentarlo.",
        isRetryable = true, backoffMs = 0,
    )

    /** Error no clasificado. Reintentable. */
    object UnknownError : PanelError(
        "No se ha podido completar. Vuelve a intentarlo.",
        isRetryable = true,
    )
}
