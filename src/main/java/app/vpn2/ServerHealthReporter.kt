package app.vpn2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import vpn.VpnState
import com.dorvivik.core.network.health.NetworkHealthReporter

/**
 * Traduce los avisos de alcanzabilidad del servidor al estado del túnel guardado
 * en [runtimeStore].
 */
class ServerHealthReporter(private val runtimeStore: VpnStateHolder) : NetworkHealthReporter {

    /**
     * Si el servidor estaba marcado como inalcanzable o el estado quedó en
     * "Conectando", limpia el timeout y pasa a Connected. Si no, solo limpia el
     * timestamp de la caída.
     */
    override fun onServerReachable() {
        val connectionState = runtimeStore.stateFlow.value.connectionState
        // Connecting also counts, so a reachability report completes a pending connection.
        if (runtimeStore.stateFlow.value.serverUnreachable ||
            connectionState == VpnState.Connecting
        ) {
            // The outage timestamp and the missed-handshake flag are reset before Connected is
            // published.
            runtimeStore.ultimaActualizacion = 0L
            runtimeStore.saludoPerdido = false
            runtimeStore.update(VpnState.Connected, error = null, turnDown = false)
        } else {
            // No toca el estado visible.
            if (runtimeStore.ultimaActualizacion != 0L) {
                runtimeStore.ultimaActualizacion = 0L
            }
        }
    }

    /**
     * Servidor inalcanzable ⇒ guarda el instante y marca el estado Disconnected.
     */
    override fun onServerUnreachable() {
        // Solo con la app al menos en STARTED.
        if (ProcessLifecycleOwner.get().lifecycle.currentState >= Lifecycle.State.STARTED) {
            runtimeStore.ultimaActualizacion = System.currentTimeMillis()
            runtimeStore.update(VpnState.Disconnected, error = null, turnDown = true)
        }
    }

    /**
     * Connecting and every other state return false.
     */
    override fun tunnelConnected(): Boolean =
        runtimeStore.stateFlow.value.connectionState == VpnState.Connected

}
