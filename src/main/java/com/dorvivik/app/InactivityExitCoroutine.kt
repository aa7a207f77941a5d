package com.dorvivik.app

import androidx.compose.runtime.State as MutableState
import inactivity.InactivityStatus
import kotlinx.coroutines.CoroutineScope
import vpn.ConnectionInfo
import vpn.VpnState

// Caso 0: publica en la compuerta de reproducción si la VPN está conectada.
// Resto: cuando la inactividad expira, pide la salida de la app.
internal class InactivityExitCoroutine(
    val activity: MainActivity,
    val connectionState: MutableState<*>,
    val caseId: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (caseId) {
            0 -> {
                val gate = activity.vpnStateHolder
                // In case 0, connectionState must hold a ConnectionInfo. Any other value makes
                // this cast throw.
                val connected = (connectionState.value as ConnectionInfo).state == VpnState.Connected
                gate.mutableFlag.value = connected
            }
            else -> {
                // Only Expired requests an exit. Repeated requests while an exit is running are
                // ignored by exitApp.
                if (connectionState.value == InactivityStatus.Expired) {
                    activity.salidaDeDorviVik.exitApp(
                        activity,
                        "inactividad",
                        { MainActivityCallback(activity, 11).invoke(false) },
                    )
                }
            }
        }
    }
}
