package app.vpn2

import vpn.VpnState

/**
 * Estado de ejecución del túnel.
 */
data class EncryptionVpnRuntimeSnapshot(
    val connectionState: VpnState, val isOwnedTunnelActive: Boolean,
    val lastError: String?,
    val serverUnreachable: Boolean,
    val hasRealHandshake: Boolean
)
