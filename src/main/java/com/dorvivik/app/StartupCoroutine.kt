package com.dorvivik.app

import app.boot.FirstBootGate
import app.boot.SyncTarget
import app.flow.PreferenceFlowMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop
import app.retry.FlowWaiter
import tunnel.TunnelMonitor
import com.dorvivik.app.EpgSyncer as AppStartupCoordinator

// Tareas de arranque de [AppStartupCoordinator]; [caseId] elige cuál se ejecuta.
internal class StartupCoroutine(
    val owner: AppStartupCoordinator,
    val caseId: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (caseId) {
            0 -> {
                // Waits for this target's turn at the first-boot gate before loading the guide.
                FirstBootGate.waitTurn(SyncTarget.GUIA_DE_FONDO)
                owner.syncFlow.load()
            }
            // collect suspends until the flow completes, so cases 1 and 2 keep running for as long
            // as their flows emit.
            // The first value is the state at the start, not a change: it is dropped.
            1 -> TunnelMonitor.tunnelFlow.drop(1).collect(
                PreferenceFlowMapper(BooleanEmitter(owner, 0), 4),
            )
            2 -> FlowWaiter.stateFlow.drop(1).collect(
                PreferenceFlowMapper(BooleanEmitter(owner, 1), 5),
            )
            else -> owner.syncFlow.run()
        }
    }
}
