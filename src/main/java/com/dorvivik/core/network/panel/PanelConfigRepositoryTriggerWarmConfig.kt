package com.dorvivik.core.network.panel

import android.util.Log
import kotlinx.coroutines.CoroutineScope

/**
 * Lanza el warm config solo si la VPN está lista (fail-closed);
 * el finally siempre libera `warmInFlight`.
 */
internal suspend fun CoroutineScope.triggerWarmConfig(
    awaitReady: suspend () -> Boolean,
    repository: PanelConfigRepository,
) {
    try {
        if (!awaitReady()) {
            Log.w(
                "ETV_SELFHEAL",
                "Warm config saltado: VPN no lista (fail-closed)",
            )
            return
        }
        val result = repository.syncConfig()
        Log.w("ETV_SELFHEAL", "Warm config: $result")
    } finally {
        // This runs on the early return and when syncConfig throws, so a skipped or failed warm-up
        // never leaves warmInFlight set to true.
        repository.warmInFlight.set(false)
    }
}
