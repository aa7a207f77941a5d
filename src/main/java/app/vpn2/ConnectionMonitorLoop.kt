package app.vpn2

import vpn.VpnState
import app.vpn3.ConnectionPhase
import app.vpn3.HealthAction
import kotlinx.coroutines.delay

class ConnectionMonitorLoop(private val tunnel: TunnelController) {

    /**
     * Monitor de salud de la conexión. Sondea el estado del túnel cada 2 s y, si
     * sigue en Conectando/Desconectando durante 60 s o más, pide la recuperación.
     * Cualquier otro estado se ignora. No retorna nunca.
     */
    suspend fun monitorConnection() {
        // Starting from null makes the first poll always count as a state change.
        var lastState: VpnState? = null
        var lastStateAt = 0L
        while (true) {
            val tunnelState = tunnel.runtimeStore.stateFlow.value.connectionState
            val now = System.currentTimeMillis()
            // Un cambio de estado, o la detección en pausa, reinicia el tiempo medido.
            if (tunnelState != lastState || tunnel.pauseStuckDetection) {
                lastStateAt = now
                lastState = tunnelState
            }
            val phase = when (tunnelState) {
                VpnState.Connecting -> ConnectionPhase.CONECTANDO
                VpnState.Disconnecting -> ConnectionPhase.DESCONECTANDO
                // Cualquier otro estado no es un túnel atascado.
                else -> ConnectionPhase.OTRO
            }
            // Time is measured from the first poll that saw the state. If Connecting is first seen
            // at 0 s, recovery fires at the 60 s poll, up to 62 s after it really began.
            val action = if (phase == ConnectionPhase.OTRO || now - lastStateAt < 60_000L) {
                HealthAction.NADA
            } else when (phase) {
                // CONECTANDO atascado: SIN SALUDO.
                ConnectionPhase.CONECTANDO -> HealthAction.SIN_SALUDO
                // DESCONECTANDO atascado: DESCONECTADA.
                ConnectionPhase.DESCONECTANDO -> HealthAction.DESCONECTADA
                ConnectionPhase.OTRO -> HealthAction.NADA
            }
            if (action != HealthAction.NADA) {
                tunnel.recoverStuckState(phase, action)
                // This forces a reset on the next poll, so recovery is requested at most once per
                // 60 s window.
                lastState = null
            }
            delay(2_000L)
        }
    }
}
