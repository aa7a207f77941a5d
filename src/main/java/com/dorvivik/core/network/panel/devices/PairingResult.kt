package com.dorvivik.core.network.panel.devices

/**
 * Resultado del dominio de pareo: un valor o un [PairingError].
 */
sealed class PairingResult<out T> {
    data class Ok<T>(val value: T) : PairingResult<T>()
    /**
     * Nothing lets Failed stand in for any PairingResult<T>.
     */
    data class Failed(val error: PairingError) : PairingResult<Nothing>()
}
