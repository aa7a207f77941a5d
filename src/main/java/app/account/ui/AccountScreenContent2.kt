/*
 * Lays out the account screen's cards in order: VPN connection, simultaneous connections when
 * known, and devices. Each card writes its own fixed index into tarjetaEnfocada when focused, and
 * the devices card sets volverAlFoco before running onPlanClick.
 */
package app.account.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import app.ui4.PendingResultGate
import com.dorvivik.feature.profile.MiCuentaViewModel

@Composable
internal fun AccountScreenContent2(
    connectionState: EstadoConexion,
    tunnelEncrypted: Boolean,
    accountViewModel: MiCuentaViewModel,
    deviceLimitsState: PendingResultGate,
    onPlanClick: () -> Unit,
    tarjetaEnfocada: MutableState<Int>,
    uiState: State<MiCuentaUiState>,
    volverAlFoco: MutableState<Boolean>,
) {
    // The click lambda is remembered with connectionState as a key, so it is rebuilt when the
    // state changes; without the key it would keep testing the first state it saw. A click does
    // nothing unless the state is SIN_CONEXION, and then it asks the view model to reconnect.
    ActionCard(
        icono = Icons.lockIcon,
        title = "CONEXIÓN CIFRADA · VPN",
        value = connectionState.etiqueta,
        subtitle = if (connectionState == EstadoConexion.SIN_CONEXION) {
            "Pulsa OK para volver a conectar"
        } else {
            "Túnel cifrado WireGuard"
        },
        accent = statusColor(connectionState.tono),
        enabled = true,
        blockLeft = tunnelEncrypted,
        onFocusChanged = remember { { _: String -> tarjetaEnfocada.value = 0 } },
        onClick = remember(connectionState, accountViewModel) {
            { if (connectionState == EstadoConexion.SIN_CONEXION) accountViewModel.reconectarVpn() }
        },
    )

    // This card only appears when the simultaneous connections are known. Its click index stays 1
    // either way, so indexes 0 and 2 never shift.
    uiState.value.conexionesSimultaneas?.let { conexiones ->
        ActionCard(
            icono = Icons.dualScreenIcon,
            title = "CONEXIONES SIMULTÁNEAS",
            value = conexiones.toString(),
            subtitle = "Reproducciones al mismo tiempo",
            blockLeft = tunnelEncrypted,
            onFocusChanged = remember { { _: String -> tarjetaEnfocada.value = 1 } },
        )
    }

    // esPrincipal is a nullable Boolean. True picks the primary text, false picks the secondary
    // text, and null falls through to the generic text about linked devices.
    ActionCard(
        icono = Icons.screenIcon,
        title = "DISPOSITIVOS",
        value = uiState.value.dispositivos,
        subtitle = when (uiState.value.esPrincipal) {
            true -> "Este dispositivo es el principal"
            false -> "Este dispositivo es secundario"
            else -> "Los dispositivos vinculados a tu cuenta"
        },
        destacado = true,
        delay = deviceLimitsState,
        blockLeft = tunnelEncrypted,
        onFocusChanged = remember { { _: String -> tarjetaEnfocada.value = 2 } },
        onClick = remember(onPlanClick) {
            {
                // The flag is set before the devices screen opens, so focus comes back to this
                // card on return.
                volverAlFoco.value = true
                onPlanClick()
            }
        },
    )

}
