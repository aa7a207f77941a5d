package com.dorvivik.feature.vpn.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import vpn.VpnRepository
import vpn.VpnState

/** Estado del túnel para la pantalla: si hay VPN configurada y en qué punto está su conexión. */
class VpnViewModel(val repository: VpnRepository) : ViewModel() {
    data class VpnUiState(val vpnEnabled: Boolean, val connectionStatus: VpnState)

    val uiState: StateFlow<VpnUiState> = repository.state
        .map { VpnUiState(it != VpnState.ConfigMissing, it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, VpnUiState(false, VpnState.ConfigMissing))
}
