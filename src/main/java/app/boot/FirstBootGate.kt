/*
 * Decides once per process whether a short first-boot window after an app update is open, and lets
 * coroutines wait on it. isFirstBoot compares package install times with a mark stored in
 * preferences and saves any new mark. It then publishes the window end into firstBootUntil.
 * waitTurn and waitUntilReady suspend until that value appears and then delay around it, so
 * isFirstBoot must run early.
 */
package app.boot

import android.content.Context
import android.util.Log
import app.telemetry.Telemetry
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

internal object FirstBootGate {
    /**
     * null until isFirstBoot first runs. 0 means no window. A positive value is the window end in
     * epoch milliseconds.
     */
    @JvmField internal val firstBootUntil = MutableStateFlow<Long?>(null)
    /**
     * While this equals "CatalogDest", waitUntilReady keeps polling.
     */
    @JvmField @Volatile internal var catalogDest: String? = null

    @JvmStatic
    fun isFirstBoot(context: Context): Boolean {
        val time = System.currentTimeMillis()
        // A failure reading package info or preferences gives null, which later publishes 0.
        val entered = runCatching { context.packageManager.getPackageInfo(context.packageName, 0) to context.getSharedPreferences("etv_modo_primer_arranque", 0) }.getOrNull()
        val current = entered?.let { (packageInfo, prefs) ->
            runCatching {
                val marker = prefs.getLong("instalacion", 0L).takeIf { it > 0L }?.let { InstallMark(it, prefs.getLong("hasta_ms", 0L)) }
                val next = when {
                    packageInfo.lastUpdateTime <= 0L -> null
                    // Keeps an existing mark for the same update only while it is still open. For
                    // example, a mark ending at 1000 checked at 1200 gives null.
                    marker != null && marker.installedAtMs == packageInfo.lastUpdateTime -> marker.takeIf { time < it.untilMs }
                    // Two-minute first-boot window after an app update
                    packageInfo.firstInstallTime != packageInfo.lastUpdateTime -> InstallMark(packageInfo.lastUpdateTime, time + 120000L)
                    else -> null
                }
                // Writes, and logs telemetry, only when the mark changed. commit writes
                // synchronously.
                if (next != null && next != marker) {
                    prefs.edit().putLong("instalacion", next.installedAtMs).putLong("hasta_ms", next.untilMs).commit()
                    runCatching { Telemetry.logAction("arranque:modo_primer_arranque") }
                }
                next
            }.getOrNull()
        }
        // Only the first call's value sticks. Later calls still measure the stored end against the
        // current time.
        firstBootUntil.compareAndSet(null, current?.untilMs ?: 0L)
        val until = firstBootUntil.value ?: 0L
        val active = (until - time).coerceAtLeast(0L) > 0L
        runCatching {
            Log.w("ETV_ARRANQUE", if (active) "modo primer arranque: ${(((firstBootUntil.value ?: 0L) - time).coerceAtLeast(0L)) / 1000} s" else "sin modo primer arranque")
        }
        return active
    }

    suspend fun waitTurn(turno: SyncTarget) {
        // If nothing is published within 15 s, returns at once.
        val until = withTimeoutOrNull(15000L) { firstBootUntil.filterNotNull().first() } ?: return
        // Each ordinal adds 5 s after the window end. Ordinal 2 with the window ending in 10 s
        // waits 20 s. An end of 0 gives a negative delay, so there is no wait.
        val delay = (if (until <= 0L) 0L else until + turno.ordinal * 5000L) - System.currentTimeMillis()
        if (delay > 0L) kotlinx.coroutines.delay(delay)
    }

    suspend fun waitUntilReady() {
        waitTurn(SyncTarget.COMPARACION)
        if ((firstBootUntil.value ?: 0L) <= 0L) return
        while (true) {
            val waitMs = maxOf((firstBootUntil.value ?: 0L) - System.currentTimeMillis(), 0L)
            val catalogReady = catalogDest == "CatalogDest"
            // Leaves only once the window has ended and catalogDest is not "CatalogDest".
            // Otherwise it checks again every 5 s.
            if (waitMs == 0L && !catalogReady) return
            delay(5000L)
        }
    }
}
