/*
 * Emits one status line each time any keyed input changes. The line records the visible cause,
 * phase, kit state, attempt count, in-flight flag and internet state, followed by the connection's
 * last error or "-", under a fixed tag.
 */
package account.status

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.vpn3.CausaTunel
import app.vpn3.VpnPhase
import vpnkit.ConnectionInfo
import vpnkit.VpnState

/**
 * Logger PERMANENTE del overlay VPN
 */
@Composable
fun VpnStatusLogger(
    causaVisible: CausaTunel,
    faseVisible: VpnPhase,
    estadoKit: VpnState,
    enVuelo: Boolean,
    conexion: ConnectionInfo,
    contadorIntentos: MutableIntState,
    internet: MutableState<Boolean?>,
) {
    // Reading `intValue` and `value` as keys restarts the effect when those states change.
    // `conexion` is not a key, so a new `lastError` alone writes no line.
    LaunchedEffect(causaVisible, faseVisible, estadoKit, contadorIntentos.intValue, enVuelo, internet.value) {
        // Passes the prefilled builder, the last error text and the tag "ETV_VPN_OVERLAY" as three
        // separate arguments.
        android.support.v4.media.session.a_2.y(
            StringBuilder(
                "causa=$causaVisible fase=$faseVisible estado=$estadoKit " +
                    "intentos=${contadorIntentos.intValue} enVuelo=$enVuelo " +
                    "internet=${hasInternet(internet)} lastError=",
            ),
            conexion.lastError ?: "-",
            "ETV_VPN_OVERLAY",
        )
    }
}
