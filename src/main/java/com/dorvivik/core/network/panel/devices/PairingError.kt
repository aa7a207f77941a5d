package com.dorvivik.core.network.panel.devices

/**
 * Motivos de un intento de emparejar/operar. El mapeo status+type → motivo es PURO
 * (sin Android). `issuing=true` evita confundir un 404 del emparejar sin `type` con
 * "dispositivo no encontrado".
 */
sealed class PairingError {
    /** 429 too-many-unused-codes: espera en segundos y peldaño del contador de bloqueo. */
    data class Bloqueado(
        val segundos: Int,
        val peldano: Int,
        /** Vigente, solo si trae código (ver `siVale`). `null` si no aplica. */
        val codigoVivo: CodigoVivo? = null,
        /** Epoch ms del panel. `null` si el panel no lo mandó. */
        val horaDelPanelMs: Long? = null,
    ) : PairingError()

    /** 429 / pairing-rate-limited: espera corta antes de reintentar. */
    data class EsperaCorta(val segundos: Int) : PairingError()

    /** 409 / max-devices-reached con cupo "N de M" leído del `detail`. */
    data class QuotaFull(val current: Int?, val max: Int?, val detail: String?) : PairingError()

    /** 400 / device-not-recognized / validation-error. */
    object DeviceNotRecognized : PairingError()

    /** 410 / code-expired: cerrar y volver a generar. */
    object CodeExpired : PairingError()

    /** 404 al emitir sin `type`: la función todavía no está disponible. */
    object NotAvailable : PairingError()

    /** 401 / client-token-invalid, client-expired, client-pending: la sesión de
     *  esta TV ya no es válida. */
    object SessionProblem : PairingError()

    /** 403 / not-primary-device: esta TV no es la pantalla principal. */
    object NotPrimary : PairingError()

    /** cannot-revoke-primary: la TV principal no se puede desvincular. */
    object CannotRevokePrimary : PairingError()

    /** 404 / not-found: el dispositivo ya no existe. */
    object DeviceNotFound : PairingError()

    /** fallo de red / sin conexión */
    object Network : PairingError()

    /**
     * Fallback when neither the type nor the status matches a known case. It carries the raw HTTP
     * status so callers can still tell failures apart. The shown mapper always passes a non-null
     * status: anything outside 400, 401, 403, 404, 409, 410 and 429 with an unrecognised type ends
     * up here.
     */
    data class Unknown(val status: Int?) : PairingError()
}
