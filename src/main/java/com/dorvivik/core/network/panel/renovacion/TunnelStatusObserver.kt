/*
 * Collects TunnelMonitor's tunnel-state flow into a PanelDrainCollector, suspending while that
 * collection runs.
 */
package com.dorvivik.core.network.panel.renovacion

import tunnel.TunnelMonitor

internal class TunnelStatusObserver(
    private val repository: RenovacionRepository
) {
    suspend fun run() {
        TunnelMonitor.tunnelFlow.collect(PanelDrainCollector(repository))
    }
}
