/*
 * Reacts to tunnel-state booleans: on true it reads the panel first, then drains queued requests;
 * false is ignored.
 */
package com.dorvivik.core.network.panel.renovacion

import kotlinx.coroutines.flow.FlowCollector

internal class PanelDrainCollector(
    private val repository: RenovacionRepository
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) return
        repository.leerElPanel()
        repository.drenar()
    }
}
