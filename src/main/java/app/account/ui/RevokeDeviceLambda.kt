/*
 * Asks the devices repository to revoke one device and folds the result into the DevicesViewModel
 * state. On success, withoutPeer drops the peer from the current list, the in-progress marker is
 * cleared and a success notice is set, and then a forced load follows. On failure, the error maps
 * to a Spanish notice flagged as an error, and only DeviceNotFound triggers a reload.
 */
package app.account.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import com.dorvivik.core.network.panel.devices.DevicesResponse
import com.dorvivik.core.network.panel.devices.PairingError
import com.dorvivik.core.network.panel.devices.PairingResult
import com.dorvivik.core.network.panel.devices.withoutPeer
import com.dorvivik.feature.profile.DevicesViewModel

private class RevokeDeviceLambda(
    private val deviceId: Int,
    private val viewModel: DevicesViewModel,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The when handles only Ok and Failed, and both branches reset revokingPeerId to null so
        // the row stops showing as in progress.
        when (val result = viewModel.devicesRepository.revokeDevice(deviceId)) {
            is PairingResult.Ok -> {
                viewModel._uiState.update {
                    // Rebuilds a DevicesResponse from the current items and limits so withoutPeer
                    // can remove deviceId. The list changes in state before the forced load below
                    // starts.
                    val updated = withoutPeer(
                        DevicesResponse(it.items, it.limits),
                        deviceId,
                    )
                    it.copy(
                        items = updated.items,
                        limits = updated.limits,
                        revokingPeerId = null,
                        notice = "Dispositivo desvinculado. Ya puedes vincular otro.",
                        noticeEsError = false,
                    )
                }
                // Called only after the state update has landed, and followed by load(force =
                // true) to refresh items and limits.
                viewModel.avisoQueSeVa()
                viewModel.load(force = true)
            }

            is PairingResult.Failed -> {
                // EsperaCorta is matched by type and the rest by equality. Any error not listed
                // falls through to the generic message.
                val message = when (result.error) {
                    PairingError.NotPrimary ->
                        "Solo el dispositivo principal puede desvincular otros dispositivos."

                    PairingError.CannotRevokePrimary ->
                        "El dispositivo principal no se puede desvincular desde aquí."

                    PairingError.DeviceNotFound ->
                        "Ese dispositivo ya no está vinculado. La lista se ha actualizado."

                    PairingError.Network ->
                        "No se ha podido conectar con el servidor. Inténtalo de nuevo."

                    PairingError.SessionProblem ->
                        "No se ha podido comprobar tu sesión. Inténtalo de nuevo en unos segundos."

                    PairingError.DeviceNotRecognized ->
                        "No se reconoce este dispositivo. Si sigue pasando, vuelve a activar este dispositivo con un código."

                    is PairingError.EsperaCorta ->
                        "Has hecho varios cambios seguidos. Espera unos segundos y vuelve a intentarlo."

                    else ->
                        "No se ha podido desvincular. Inténtalo de nuevo en unos segundos."
                }
                // Keeps items and limits as they are on failure, changing only the marker and the
                // notice.
                viewModel._uiState.update {
                    it.copy(
                        revokingPeerId = null,
                        notice = message,
                        noticeEsError = true,
                    )
                }
                // DeviceNotFound's notice tells the user the list was refreshed, so a forced load
                // follows. Every other error leaves the current items in place.
                if (result.error is PairingError.DeviceNotFound) {
                    viewModel.load(force = true)
                }
            }
        }
    }
}
