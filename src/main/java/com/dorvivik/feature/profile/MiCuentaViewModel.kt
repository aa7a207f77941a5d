/*
 * Gathers the account screen's data from several repositories into one MiCuentaUiState StateFlow.
 * Construction launches one coroutine per source in viewModelScope. The client id, expiry and
 * devices loads run once. VPN status, parental control, text size and renewal state are collected
 * for as long as the scope lives. Each coroutine changes only its own fields through update, so
 * concurrent writers keep each other's values. The public actions only launch work and write
 * nothing to the state themselves.
 */
package com.dorvivik.feature.profile

import reset.AccountResetter
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.accountinfo.Expiry
import com.dorvivik.core.network.panel.devices.DeviceManagementPolicy
import com.dorvivik.core.network.panel.devices.DevicesRepository
import com.dorvivik.core.network.panel.renovacion.EstadoDeRenovacion
import com.dorvivik.core.network.panel.renovacion.RenovacionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import app.devicekey.ClientIdLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.account.ui.MiCuentaUiState
import app.pinlock.PinLockManager
import app.settings2.TextSizePrefs
import app.telemetry.Telemetry
import vpn.VpnRepository
import vpn.VpnState
import javax.inject.Inject

@HiltViewModel
class MiCuentaViewModel @Inject constructor(
    private val accountInfoRepository: AccountInfoRepository,
    private val devicesRepository: DevicesRepository,
    private val vpnRepository: VpnRepository,
    private val accountResetter: AccountResetter,
    private val identidad: ClientIdLoader,
    private val controlParental: PinLockManager,
    private val tamanoDelTexto: TextSizePrefs,
    private val renovacion: RenovacionRepository,
) : ViewModel() {

    /**
     * The arguments are positional, so they must follow MiCuentaUiState's parameter order. This is
     * the state the screen shows until each loader writes its part.
     */
    private val _ui = MutableStateFlow(
        MiCuentaUiState(
            Expiry.Unknown,
            false,
            false,
            null,
            null,
            null,
            null,
            false,
            "normal",
            EstadoDeRenovacion(),
        )
    )
    val ui: StateFlow<MiCuentaUiState> = _ui.asStateFlow()

    /**
     * The loaders are launched but not awaited. A slow source such as the devices fetch does not
     * hold back the others, and the order in which their updates land is not fixed.
     */
    init {
        cargarUsuario()
        cargarVencimiento()
        cargarDispositivo()
        cargarConexionVpn()
        cargarControlParental()
        cargarTamanoDelTexto()
        observarEstadoDeRenovacion()
    }

    private fun cargarUsuario() {
        viewModelScope.launch {
            // With no stored client id, the id keeps its initial null.
            val id = identidad.loadClientId() ?: return@launch
            _ui.update { it.copy(idDeCliente = id) }
        }
    }

    private fun cargarVencimiento() {
        viewModelScope.launch {
            // With no stored account info the expiry stays Expiry.Unknown.
            val info = accountInfoRepository.current() ?: return@launch
            // Expiry and the simultaneous connection limit come from the same account info
            // snapshot and are written in a single update.
            _ui.update { it.copy(expiry = info.expiry(), conexionesSimultaneas = info.maxConnections) }
        }
    }

    private fun cargarDispositivo() {
        viewModelScope.launch {
            // The devices page is read on the IO dispatcher; a failed read leaves the card empty.
            val page = withContext(Dispatchers.IO) {
                devicesRepository.fetchDevicesPage().getOrNull()
            } ?: return@launch
            // "enlazados de máximo", and whether this device is the primary one.
            val current = page.limits?.current ?: page.items.size
            val max = page.limits?.max
            // The devices text is built only for a positive max: current 2 with max 5 gives "2 de
            // 5", while a max of 0 or null clears it. esPrincipal stays null when the policy finds
            // no entry for this device.
            _ui.update {
                it.copy(
                    dispositivos = if (max != null && max > 0) "$current de $max" else null,
                    esPrincipal = DeviceManagementPolicy.thisDevice(page.items)?.isPrimary,
                )
            }
        }
    }

    fun cerrarSesion() {
        // Telemetry is wrapped in runCatching so that a logging failure cannot stop the account
        // reset below.
        runCatching { Telemetry.logAction("cerrar_sesion") }
        viewModelScope.launch {
            accountResetter.resetAccount()
        }
    }

    fun pedirRenovacion() {
        viewModelScope.launch {
            renovacion.pedirRenovacion()
        }
    }

    private fun cargarConexionVpn() {
        viewModelScope.launch {
            // Follows every status change: only Connected and Connecting set a flag.
            vpnRepository.status.collect { conexion ->
                val estado = conexion.state
                // Both flags come from a single state, so they are never true together. Any state
                // other than Connected or Connecting clears both.
                _ui.update { it.copy(vpnConectada = estado == VpnState.Connected, vpnConectando = estado == VpnState.Connecting) }
            }
        }
    }

    private fun cargarControlParental() {
        viewModelScope.launch {
            controlParental.settings.collect { activo -> _ui.update { it.copy(parentalActivo = activo) } }
        }
    }

    private fun cargarTamanoDelTexto() {
        viewModelScope.launch {
            tamanoDelTexto.sizeState.collect { size -> _ui.update { it.copy(tamanoTexto = size) } }
        }
    }

    private fun observarEstadoDeRenovacion() {
        viewModelScope.launch {
            renovacion.estado.collect { estado ->
                _ui.update { it.copy(renovacion = estado) }
            }
        }
    }

    fun reconectarVpn() {
        viewModelScope.launch {
            vpnRepository.connectTunnel("mi_cuenta")
        }
    }
}
