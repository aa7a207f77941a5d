/*
 * Drives one tunnel through GoBackend: it reads the tunnel's state, takes it down, reads transfer
 * statistics and tracks since when the tunnel has been up. Creating a manager points TunnelMonitor
 * at this manager's tunnel, so the latest instance wins. upSinceMillis is set only when
 * currentState sees UP and is cleared by any other state or by down, so the uptime is as fresh as
 * the last state read. Backend failures are swallowed: state reads fall back to DOWN and
 * statistics to null.
 */
package vpn

import android.content.Context
import android.util.Log
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import tunnel.TunnelMonitor

class TunnelManager(
    val context: Context,
    val parser: ConfigParser
) {

    val backend = GoBackend(context)

    val tunnel = AppTunnel()

    @Volatile
    var upSinceMillis: Long = 0

    init {
        // Hand this manager's tunnel to the monitor and reset its read time
        TunnelMonitor.tunnelProvider = { tunnel }
        TunnelMonitor.lastTunnelRead = 0
        TunnelMonitor.refresh()
    }

    fun currentState(): Tunnel.State =
        runCatching { backend.getState(tunnel) }.getOrDefault(Tunnel.State.DOWN).also { state ->
            if (state == Tunnel.State.UP) {
                // Keeps the first UP time: if UP is first seen at 1000, later UP reads leave 1000
                // in place.
                if (upSinceMillis == 0L) upSinceMillis = System.currentTimeMillis()
            } else {
                upSinceMillis = 0
            }
        }

    /** Takes the tunnel down; the uptime and the monitor start over. A failure is logged, not rethrown. */
    fun down(motivo: String) {
        runCatching {
            upSinceMillis = 0L
            TunnelMonitor.reset()
            // Uptime and monitor are reset before the backend call, so both are reset even if
            // setState throws.
            backend.setState(tunnel, Tunnel.State.DOWN, null)
        }.exceptionOrNull()?.let { Log.w("ETV_VPN", "bajar la interfaz ($motivo): ${it.message}") }
    }

    fun readStats(): BroadcastDoWorkContinuation? = runCatching {
        val stats = backend.getStatistics(tunnel)
        // Most recent handshake over all peers
        var lastHandshake = 0L
        stats.peers().forEach { peerKey ->
            val peerStats = stats.peer(peerKey)
            // Peers with no stats or no handshake are skipped; handshakes 500 and 900 give 900,
            // and none at all leaves 0.
            peerStats?.latestHandshakeEpochMillis()?.takeIf { it > lastHandshake }?.let {
                lastHandshake = it
            }
        }
        // Any exception in this block, including from the backend, makes readStats return null.
        BroadcastDoWorkContinuation(
            lastHandshake = lastHandshake,
            rxBytes = stats.totalRx(),
            txBytes = stats.totalTx()
        )
    }.getOrNull()
}
