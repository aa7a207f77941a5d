package com.dorvivik.feature.profile

import account.AccountResetter
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.accountinfo.Expiry
import com.dorvivik.core.network.panel.devices.DevicesRepository
import com.dorvivik.core.network.panel.renovacion.EstadoDeRenovacion
import com.dorvivik.core.network.panel.renovacion.RenovacionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import app.devicekey.ClientIdLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.account.ui.MiCuentaUiState
import app.pinlock.PinLockManager
import app.settings2.TextSizePrefs
import app.telemetry.Telemetry
import vpn.VpnRepository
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
     * Positional placeholders that stay until each loader fills its own field. The order must
     * match the MiCuentaUiState constructor. The text size starts as "normal".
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
     * Each loader is a separate coroutine and may finish in any order. Each changes only its own
     * field through update, so concurrent writes do not overwrite each other.
     */
    init {
        cargarUsuario()
        cargarVencimiento()
        cargarDispositivo()
        cargarVersion()
        cargarConexionVpn()
        cargarTamanoDelTexto()
        observarEstadoDeRenovacion()
    }

    private fun cargarUsuario() {
        viewModelScope.launch {
            // With no identity, the username keeps its initial null.
            val id = identidad.identidad() ?: return@launch
            _ui.update { it.copy(usuario = id.username) }
        }
    }

    private fun cargarVencimiento() {
        viewModelScope.launch {
            // A failed lookup leaves the expiry as Expiry.Unknown.
            val info = accountInfoRepository.info().getOrNull() ?: return@launch
            _ui.update { it.copy(vencimiento = info.expiry) }
        }
    }

    private fun cargarDispositivo() {
        viewModelScope.launch {
            // The MAC lookup runs on the IO dispatcher. The model name is set even when the MAC
            // comes back null.
            val mac = withContext(Dispatchers.IO) {
                devicesRepository.getThisDeviceMac().getOrNull()
            }
            _ui.update { it.copy(dispositivoNombre = android.os.Build.MODEL, dispositivoMac = mac) }
        }
    }

    private fun cargarVersion() {
        viewModelScope.launch {
            _ui.update { it.copy(appVersion = app.BuildConfig.VERSION_NAME) }
        }
    }

    fun cerrarSesion() {
        // A telemetry failure must not prevent the account reset.
        runCatching { Telemetry.registrarEvento("cerrar_sesion") }
        viewModelScope.launch {
            accountResetter.reset()
        }
    }

    fun pedirRenovacion() {
        viewModelScope.launch {
            renovacion.pedirRenovacion()
        }
    }

    private fun cargarConexionVpn() {
        viewModelScope.launch {
            // first() takes a single snapshot. The VPN field does not follow later status changes,
            // unlike the renewal state.
            val existential = vpnRepository.status.first()
            _ui.update { it.copy(vpn = existential) }
        }
    }

    private fun cargarTamanoDelTexto() {
        viewModelScope.launch {
            val size = tamanoDelTexto.get()
            _ui.update { it.copy(tamanoDelTexto = size) }
        }
    }

    private fun observarEstadoDeRenovacion() {
        viewModelScope.launch {
            // This collects for the whole life of viewModelScope, so every renewal state reaches
            // the UI.
            renovacion.estado.collect { estado ->
                _ui.update { it.copy(renovacion = estado) }
            }
        }
    }

    fun reconectarVpn() {
        viewModelScope.launch {
            accountResetter.rebuildAccount()
        }
    }
}
