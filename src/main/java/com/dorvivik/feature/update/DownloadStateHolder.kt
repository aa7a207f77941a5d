package com.dorvivik.feature.update

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Estado de la descarga e instalación de la actualización, compartido por la app. */
class DownloadStateHolder {
    private val _state = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val state: StateFlow<DownloadState> = _state.asStateFlow()

    fun publish(state: DownloadState) {
        _state.value = state
    }

    fun reset() {
        _state.value = DownloadState.Idle
    }}
