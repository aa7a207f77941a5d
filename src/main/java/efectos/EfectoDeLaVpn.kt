package efectos

import androidx.compose.runtime.State
import com.dorvivik.app.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import vpn.ConnectionInfo
import vpn.VpnState

/**
 * The VPN's effect when the main screen (kind 8) or the connection screen (kind 7) opens: a tunnel
 * that is neither connected nor connecting is connected.
 */
class EfectoDeLaVpn(
    val activity: MainActivity,
    val vpn: State<*>,
    completion: Continuation<*>?,
    val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val estado = (vpn.value as ConnectionInfo).state
        if (estado != VpnState.Connected && estado != VpnState.Connecting) {
            activity.vpnRepository.connectTunnel(if (kind == 7) "pantalla_de_conexion" else "pantalla_principal")
        }
    }
}
