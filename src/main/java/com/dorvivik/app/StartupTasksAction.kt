/*
 * Picks one startup job by kind: kinds 0 and any value above 2 call the owner's renovador, while 1
 * and 2 collect the tunnel or network flow.
 */
package com.dorvivik.app

import connectivity.NetworkState
import app.flow.PreferenceFlowMapper
import kotlinx.coroutines.flow.drop
import tunnel.TunnelMonitor

internal suspend fun StartupTasksAction(kind: Int, owner: BrandingRepository) {
    when (kind) {
        0 -> owner.renovador.bucle()
        1 -> {
            val collector = PreferenceFlowMapper(ChannelLoader(owner, 0), 6)
            // drop(1) skips the first emitted value, so only later changes reach the
            // ChannelLoader-backed collector.
            TunnelMonitor.tunnelFlow.drop(1).collect(collector)
        }
        2 -> {
            val collector = PreferenceFlowMapper(ChannelLoader(owner, 1), 7)
            NetworkState.networkFlow.drop(1).collect(collector)
        }
        else -> owner.renovador.atender()
    }
}
