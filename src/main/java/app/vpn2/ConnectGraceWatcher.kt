package app.vpn2

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import vpn.VpnState

/**
 * Gracia de 22 s mientras se conecta: cada 2 s refresca el estado y, si al
 * agotarse sigue en Connecting, marca la falta de saludo y desconecta.
 */
internal class ConnectGraceWatcher(private val owner: TunnelController) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val ventanaMs = 22_000L
        val t0 = System.currentTimeMillis()
        // Each pass waits 2 s before checking, so the 22 s window allows about 11 refreshes. The
        // loop ends early once the state leaves Connecting.
        while (System.currentTimeMillis() - t0 < ventanaMs) {
            delay(2_000L)
            // A failed refresh is ignored, so one bad read does not end the grace period early.
            runCatching { owner.refreshState() }
            if (owner.runtimeStore.stateFlow.value.connectionState != VpnState.Connecting) break
        }
        // The state is checked again because the loop can also end by timeout while still
        // Connecting.
        if (owner.runtimeStore.stateFlow.value.connectionState == VpnState.Connecting) {
            Log.w(
                "ETV_VPN",
                "gracia agotada sin saludo nuevo → markSinSaludo (el siguiente intento cambia de nodo)"
            )
            val store = owner.runtimeStore
            store.saludoPerdido = true
            store.update(VpnState.Disconnected, turnDown = true)
        }
    }
}
