package com.dorvivik.feature.vpn.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import vpn.VpnRepository
import vpn.VpnState

/** Estado del túnel para la pantalla: si hay VPN configurada y en qué punto está su conexión. */
class VpnViewModel(val repository: VpnRepository) : ViewModel() {
    data class VpnUiState(val vpnEnabled: Boolean, val connectionStatus: VpnState)

    val uiState: StateFlow<VpnUiState> = repository.state
        .map(::aPantalla)
        .stateIn(viewModelScope, SharingStarted.Eagerly, VpnUiState(false, VpnState.ConfigMissing))

    /**
     * Al abrirse la pantalla de la VPN: con la VPN configurada, un túnel que no está ni conectado ni
     * conectando se conecta solo ("pantalla_vpn_auto"); en otro caso se vuelve a leer su estado. El estado
     * se lee del repositorio en ese momento: [uiState] puede ir aún por detrás de un corte recién hecho.
     */
    suspend fun alAbrirse() {
        val value = aPantalla(repository.state.first())
        if (value.vpnEnabled && value.connectionStatus != VpnState.Connected && value.connectionStatus != VpnState.Connecting) {
            repository.connectTunnel("pantalla_vpn_auto")
        } else {
            repository.refreshState()
        }
    }

    private fun aPantalla(estado: VpnState) = VpnUiState(estado != VpnState.ConfigMissing, estado)
}
