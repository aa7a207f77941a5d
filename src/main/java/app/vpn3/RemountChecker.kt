/*
 * Decides whether the VPN must be mounted again or the remount can be skipped, and reports remount
 * summaries to the log and telemetry; the shared traces collector keeps counts between calls.
 */
package app.vpn3

import android.util.Log
import app.telemetry.Telemetry

internal object RemountChecker {

    val traces = TraceCollector()

    fun logTrace(trace: Trace2?) {
        if (trace != null) {
            runCatching { Log.w("ETV_VPN", "remontajes: ${trace.text}") }

            runCatching {
                Telemetry.logTiming(0, trace.mounted + trace.avoided, "vpn_remontaje", trace.text)
            }
        }
    }

    suspend fun shouldRemount(
        vpnWasConnected: Boolean,
        isVpnRunning: Boolean,
        lastActivatedAt: Long,
        nowMs: Long,
        reconcileListener: suspend () -> Boolean
    ): RemountDecision {
        if (!vpnWasConnected || !isVpnRunning || lastActivatedAt <= 0L) {
            return RemountDecision.MONTAR
        }
        val edad = nowMs - lastActivatedAt
        // Only an activation from 0 up to 179999 ms ago qualifies; a nowMs earlier than
        // lastActivatedAt also gives MONTAR.
        if (edad !in 0 until 180000L) {
            return RemountDecision.MONTAR
        }

        // The listener runs only after every cheap check passes.
        return if (reconcileListener()) {
            RemountDecision.EVITADO
        } else {
            RemountDecision.MONTAR
        }
    }

}
