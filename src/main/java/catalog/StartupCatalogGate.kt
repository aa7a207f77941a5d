package catalog

import android.os.SystemClock

/**
 * The comparison of the saved catalogue that startup runs: an update download waits for it, so the two
 * do not compete for the network and the disk.
 */
object StartupCatalogGate {
    /** True while startup compares the catalogue. */
    @Volatile
    var comparando = false

    /** Downloads waiting for the comparison; each waiter takes itself off when its job ends. */
    @Volatile
    var waiters = 0

    /** Waits at most [maxMs], checking every [stepMs], while a comparison runs; gives the ms waited. */
    fun awaitComparison(maxMs: Long, stepMs: Long): Long {
        synchronized(this) { waiters++ }
        val inicio = SystemClock.elapsedRealtime()
        while (comparando && SystemClock.elapsedRealtime() - inicio < maxMs) Thread.sleep(stepMs)
        return SystemClock.elapsedRealtime() - inicio
    }
}
