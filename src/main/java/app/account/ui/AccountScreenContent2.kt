package app.account.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dorvivik.feature.profile.MiCuentaViewModel

@Composable
private fun AccountScreenContent2(
    connectionState: EstadoNoContemplado,
    tunnelEncrypted: Boolean,
    accountViewModel: MiCuentaViewModel,
    deviceLimitsState: PendingResultGate,
    onPlanClick: () -> Unit,
    tarjetaEnfocada: MutableState<Int>,
    uiState: MutableState<MiCuentaUiState>,
    volverAlFoco: MutableState<Boolean>,
) {
    // While disconnected, the micro-focus action reconnects. In every other state it does nothing.
    ActionCard(
        icon = Icons.lockIcon,
        label = "CONEXIÓN CIFRADA · VPN",
        value = connectionState.etiqueta,
        desc = if (connectionState == EstadoNoContemplado.SIN_CONEXION) {
            "Pulsa OK para volver a conectar"
        } else {
            "Túnel cifrado WireGuard"
        },
        valueColor = statusColor(connectionState.tono),
        progressIcon = true,
        progress2 = tunnelEncrypted,
        onClick = remember { { enfocada: Boolean -> if (enfocada) tarjetaEnfocada.value = 0 } },
        onMicroFocus = remember(connectionState, accountViewModel) {
            { if (connectionState == EstadoNoContemplado.SIN_CONEXION) accountViewModel.reconectar() }
        },
    )

    // This card only appears when expiry is non-null. Its click index stays 1 either way, so
    // indexes 0 and 2 never shift.
    uiState.value.expiry?.let { conexiones ->
        ActionCard(
            icon = Icons.dualScreenIcon,
            label = "CONEXIONES SIMULTÁNEAS",
            value = conexiones.toString(),
            desc = "Reproducciones al mismo tiempo",
            progress2 = tunnelEncrypted,
            onClick = remember { { enfocada: Boolean -> if (enfocada) tarjetaEnfocada.value = 1 } },
        )
    }

    ActionCard(
        icon = Icons.screenIcon,
        label = "DISPOSITIVOS",
        value = uiState.value.dispositivos,
        desc = when (uiState.value.esPrincipal) {
            true -> "Este dispositivo es el principal"
            false -> "Este dispositivo es secundario"
            else -> "Los dispositivos vinculados a tu cuenta"
        },
        progress = true,
        progressToneColor = deviceLimitsState,
        progressIcon = false,
        progress2 = tunnelEncrypted,
        onClick = remember { { enfocada: Boolean -> if (enfocada) tarjetaEnfocada.value = 2 } },
        onMicroFocus = remember(onPlanClick) {
            {
                // The flag is set before abrir runs, so it is already true for anything abrir
                // starts.
                volverAlFoco.value = true
                deviceLimitsState.abrir(onPlanClick)
            }
        },
    )

}
