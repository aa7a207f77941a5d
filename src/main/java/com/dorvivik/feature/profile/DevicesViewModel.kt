/*
 * Holds the linked-devices screen state. It loads the device page on creation and reloads quietly
 * whenever the screen is shown again or the tunnel flag changes. Revoking goes through askRevoke,
 * which checks DeviceManagementPolicy, and then confirmRevoke. On success confirmRevoke drops the
 * device from the shown list and posts a notice that clears itself after four seconds. A failed
 * visible load shows an error and starts one background recovery that retries quiet loads; quiet
 * failures leave the current list as it is.
 */
package com.dorvivik.feature.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.ui.DevicesUiState
import app.account.ui.loadMaxConnections
import app.retry.ScreenRecovery
import app.vpn.BooleanHolder
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.devices.Device
import com.dorvivik.core.network.panel.devices.DeviceManagementPolicy
import com.dorvivik.core.network.panel.devices.DevicesRepository
import com.dorvivik.core.network.panel.devices.DevicesResponse
import com.dorvivik.core.network.panel.devices.PairingError
import com.dorvivik.core.network.panel.devices.PairingResult
import com.dorvivik.core.network.panel.devices.withoutPeer
import com.dorvivik.core.network.panel.devices.VincularDispositivo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class DevicesViewModel @Inject constructor(
    val devicesRepository: DevicesRepository,
    val accountInfoRepository: AccountInfoRepository,
    vpnPlaybackGate: BooleanHolder,
) : ViewModel() {
    /**
     * Public and mutable; it is passed to loadMaxConnections through this@DevicesViewModel.
     */
    val _uiState = MutableStateFlow(
        DevicesUiState(true, emptyList(), null, null, false, null, null, null, false, null, null)
    )
    val uiState: StateFlow<DevicesUiState> = _uiState.asStateFlow()

    /**
     * Mirrors the flag held by the injected BooleanHolder.
     */
    val tunelActivo: StateFlow<Boolean> = vpnPlaybackGate.flag

    /**
     * False until the first alMostrarse. The first showing does not reload, because init has
     * already started a load.
     */
    private var yaSeMostro = false

    /**
     * The single recovery job started by vigilarLaLista.
     */
    private var vigilanciaDeLaLista: Job? = null

    /**
     * Timer that clears the notice; each new success notice replaces it.
     */
    private var borrarAviso: Job? = null

    init {
        refresh()
        // Las conexiones simultáneas de la cuenta, para el resumen "N de M en uso".
        viewModelScope.launch { loadMaxConnections(this@DevicesViewModel) }
        // drop(1) skips the value the StateFlow holds when collection starts, so only later
        // changes trigger a reload.
        viewModelScope.launch {
            // Al cambiar el túnel se recarga la lista en silencio.
            tunelActivo.drop(1).collect { refreshQuiet() }
        }
    }

    /** Cada vez que la pantalla vuelve a mostrarse se recarga la lista en silencio. */
    fun alMostrarse() {
        if (yaSeMostro) {
            refreshQuiet()
            return
        }
        yaSeMostro = true
    }

    /** Devuelve true si toca pedir código; si no, deja en el estado el destino a mostrar. */
    fun alPulsarVincular(): Boolean {
        val s = _uiState.value
        // The list counts as loaded only when it is not loading and has no error.
        // VincularDispositivo.alPulsar turns that flag, the items and the limits into a
        // destination.
        val destino = VincularDispositivo.alPulsar(
            items = s.items,
            limits = s.limits,
            listaCargada = !s.loading && s.error == null,
        )
        if (destino == VincularDispositivo.Destino.PedirCodigo) return true
        // Any destination other than PedirCodigo is stored in the state until cerrarAviso clears
        // it.
        _uiState.update { it.copy(destino = destino) }
        return false
    }

    /** Quita el aviso del destino. */
    fun cerrarAviso() {
        _uiState.update { it.copy(destino = null) }
    }

    override fun onCleared() {
        // Calls the repository's alCerrarMultiDispositivos as the ViewModel is cleared.
        devicesRepository.alCerrarMultiDispositivos()
        super.onCleared()
    }

    /**
     * Visible reload: a failure sets ERROR_DE_CARGA and starts the recovery job.
     */
    fun refresh() {
        viewModelScope.launch {
            load(quiet = false)
        }
    }

    /**
     * Quiet reload: a failure keeps the current list and any error already shown.
     */
    fun refreshQuiet() {
        viewModelScope.launch {
            load(quiet = true)
        }
    }

    fun askRevoke(device: Device) {
        // Devices the policy refuses are ignored. An accepted device opens the confirmation and
        // clears any notice.
        if (!DeviceManagementPolicy.canRevoke(_uiState.value.items, device)) return
        _uiState.update { it.copy(confirmRevoke = device, notice = null) }
    }

    fun cancelRevoke() {
        _uiState.update { it.copy(confirmRevoke = null) }
    }

    fun confirmRevoke() {
        // Does nothing without a pending confirmation or when the device has no peerId. Otherwise
        // the confirmation closes and revokingPeerId marks the device as in progress.
        val device = _uiState.value.confirmRevoke ?: return
        val peerId = device.peerId ?: return
        _uiState.update { it.copy(confirmRevoke = null, revokingPeerId = peerId) }

        viewModelScope.launch {
            when (val result = devicesRepository.revokeDevice(peerId)) {
                is PairingResult.Ok -> {
                    // The revoked device leaves the shown list at once; the reload then brings the
                    // list and limits in line with the server.
                    _uiState.update {
                        val updated = DevicesResponse(it.items, it.limits).withoutPeer(peerId)
                        it.copy(
                            items = updated.items,
                            limits = updated.limits,
                            revokingPeerId = null,
                            notice = "Dispositivo desvinculado. Ya puedes vincular otro.",
                            noticeEsError = false,
                        )
                    }
                    // Starts the 4-second timer for the success notice, then reloads quietly.
                    avisoQueSeVa()
                    load(quiet = true)
                }
                is PairingResult.Failed -> {
                    val message = when (result.error) {
                        PairingError.NotPrimary -> "Solo el dispositivo principal puede desvincular otros dispositivos."
                        PairingError.CannotRevokePrimary -> "El dispositivo principal no se puede desvincular desde aquí."
                        PairingError.DeviceNotFound -> "Ese dispositivo ya no está vinculado. La lista se ha actualizado."
                        PairingError.Network -> "No se ha podido conectar con el servidor. Inténtalo de nuevo."
                        PairingError.SessionProblem -> "No se ha podido comprobar tu sesión. Inténtalo de nuevo en unos segundos."
                        PairingError.DeviceNotRecognized ->
                            "No se reconoce este dispositivo. Si sigue pasando, vuelve a activar este dispositivo con un código."
                        is PairingError.EsperaCorta -> "Has hecho varios cambios seguidos. Espera unos segundos y vuelve a intentarlo."
                        else -> "No se ha podido desvincular. Inténtalo de nuevo en unos segundos."
                    }
                    // On failure the list stays as it was.
                    _uiState.update { it.copy(revokingPeerId = null, notice = message, noticeEsError = true) }
                    // Only DeviceNotFound means the shown list is stale.
                    if (result.error is PairingError.DeviceNotFound) load(quiet = true)
                }
            }
        }
    }

    fun dismissNotice() {
        _uiState.update { it.copy(notice = null) }
    }

    /**
     * Replaces items and limits with the page, clears loading and error, and recomputes canManage
     * from the new items.
     */
    fun DevicesUiState.applyPage(page: DevicesResponse): DevicesUiState {
        return copy(
            loading = false,
            items = page.items,
            limits = page.limits,
            error = null,
            canManage = DeviceManagementPolicy.canManage(page.items),
        )
    }

    fun avisoQueSeVa() {
        // Cancelling the previous timer gives a newer notice its full 4 s.
        borrarAviso?.cancel()
        borrarAviso = viewModelScope.launch {
            delay(4_000)
            dismissNotice()
        }
    }

    /**
     * The Boolean result is what retryWithBackoff in vigilarLaLista consumes.
     */
    suspend fun load(quiet: Boolean): Boolean =
        devicesRepository.fetchDevicesPage().fold(
            onSuccess = { page -> _uiState.update { it.applyPage(page) }; true },
            onFailure = {
                _uiState.update {
                    if (quiet) {
                        it.copy(loading = false)
                    } else {
                        it.copy(loading = false, error = ERROR_DE_CARGA)
                    }
                }
                if (!quiet) vigilarLaLista()
                false
            },
        )

    private fun vigilarLaLista() {
        // At most one recovery runs at a time; it retries quiet loads with backoff until one succeeds.
        if (vigilanciaDeLaLista?.isActive == true) return
        vigilanciaDeLaLista = viewModelScope.launch {
            ScreenRecovery("multidispositivos.lista").retryWithBackoff { load(quiet = true) }
        }
    }

    companion object {
        /**
         * Shown after a failed visible load; a later successful load clears it through applyPage.
         */
        const val ERROR_DE_CARGA = "No se ha podido cargar la lista de dispositivos. Pulsa Reintentar."
    }
}
