package app.vpn2

import app.backoff.ThrottleConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import vpn.VpnState
import tunnel.TunnelMonitor

/**
 * Estado de ejecución del túnel VPN.
 */
class VpnStateHolder {
    /** Estado mutable; se expone de solo lectura en [stateFlow]. */
    private val state = MutableStateFlow(EncryptionVpnRuntimeSnapshot(VpnState.Disconnected, false, null, false, false))
    val stateFlow = state.asStateFlow()

    @Volatile
    var ultimaActualizacion = 0L

    /** Se marca cuando la gracia de conexión se agota sin saludo nuevo. */
    @Volatile
    var saludoPerdido = false

    /**
     * Publica el nuevo estado; al pasar a Connected fuerza el túnel y reinicia
     * los limitadores.
     */
    fun update(vpnState: VpnState, tunelPropio: Boolean = false, error: String? = null, turnDown: Boolean = false, saludoReal: Boolean = false) {
        val conectado = vpnState == VpnState.Connected
        state.value = EncryptionVpnRuntimeSnapshot(vpnState, tunelPropio, error, turnDown, saludoReal)
        // The previous flag is kept so the resets below run only on entering Connected, not on
        // repeated Connected updates.
        val estabaForzado = TunnelMonitor.tunnelForced
        // Any state other than Connected clears the forced flag.
        TunnelMonitor.tunnelForced = conectado
        // Cleared before refresh() so that call sees the zeroed read time.
        if (conectado && !estabaForzado) TunnelMonitor.lastTunnelRead = 0L 
        TunnelMonitor.refresh()
        if (conectado && !estabaForzado) {
            val ahora = ThrottleConfig.nowMillis()
            ThrottleConfig.apiThrottle.clearExpired(ahora)
            ThrottleConfig.videoThrottle.clearExpired(ahora)
        }
    }
    /**
     * This also resets the error and serverUnreachable, because update() defaults them to null and
     * false.
     */
    fun disconnected() = update(VpnState.Disconnected, tunelPropio = false, saludoReal = false)
    /** Borra solo el último error, conservando el resto del estado. */
    fun clearError() = run {
        val actual = state.value
        state.value = EncryptionVpnRuntimeSnapshot(actual.connectionState, actual.isOwnedTunnelActive, null, actual.serverUnreachable, actual.hasRealHandshake)
    }
}
