package com.dorvivik.core.network.panel.avisos

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import tunnel.TunnelMonitor

// --- Bucle periódico (espera) (AvisosPollingLoop.kt) ---

/**
 * Bucle periódico: cada 60 s, si [TunnelMonitor] lo permite, refresca y drena el repositorio.
 */
suspend fun CoroutineScope.avisosPollingLoop(repo: AvisosRepository) {
    // The first check waits one full interval, so this loop never refreshes at startup.
    delay(60_000L)
    while (true) {
        // When the tunnel check fails, both steps are skipped until the next interval.
        if (TunnelMonitor.checkTunnelNow()) {
            repo.refrescar()
            repo.drenar()
        }
        delay(60_000L)
    }
}
