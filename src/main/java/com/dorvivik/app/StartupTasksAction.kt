package com.dorvivik.app

import connectivity.NetworkState
import app.flow.PreferenceFlowMapper
import tunnel.TunnelMonitor

private suspend fun StartupTasksAction(kind: Int, owner: BrandingRepository) {
    // Kinds 1 and 2 suspend inside collect for as long as their flow runs. Any kind above 2 or
    // below 0 processes the channel.
    when (kind) {
        0 -> owner.renovador.bucle()
        1 -> {
            val collector = PreferenceFlowMapper(ChannelLoader(owner, 0), 6)
            TunnelMonitor.tunnelFlowWrapper.collect(androidx.room.o_2(kotlin.jvm.internal.u_2(0), collector, 3))
        }
        2 -> {
            val collector = PreferenceFlowMapper(ChannelLoader(owner, 1), 7)
            NetworkState.networkFlow.collect(androidx.room.o_2(kotlin.jvm.internal.u_2(0), collector, 3))
        }
        else -> owner.channel.process()
    }
}
