/*
 * Checks the order in which RefreshPolicy.decide picks its reason: failure backoff first, then an
 * empty cache, a running sync, a version change, a last sync later than now, and never synced.
 */
package app.classification

import org.junit.Assert.assertEquals
import org.junit.Test

class RefreshPolicyTest {
    private val min = RefreshPolicy.MINUTE
    /**
     * seen defaults to 1, matching the fixed 1 passed beside it; 0 makes them differ.
     */
    private fun reason(now: Long, last: Long, force: Boolean = false, empty: Boolean = false,
                       failAt: Long = 0, fails: Int = 0, running: Boolean = false, seen: Long = 1) =
        RefreshPolicy.decide(now, last, seen, 1, force, empty, failAt, fails, running).reason

    @Test fun failuresBackOffBeforeAnyOtherReason() {
        val now = 1_000 * min
        // One failure four minutes ago still blocks even an empty cache.
        assertEquals("espera_tras_fallo", reason(now, now - 1, empty = true, failAt = now - 4 * min, fails = 1))
        // With two failures, ten minutes on is still inside the wait, and sixteen minutes on, in
        // the next assertion, lets the forced refresh through.
        assertEquals("espera_tras_fallo", reason(now, now - 1, force = true, failAt = now - 10 * min, fails = 2))
        assertEquals("forzada", reason(now, now - 1, force = true, failAt = now - 16 * min, fails = 2))
    }

    @Test fun emptyCacheRunningSyncVersionAndInterval() {
        val now = 1_000 * min
        // An empty cache is refreshed even while a sync runs, but a forced refresh yields to the
        // running one.
        assertEquals("vacio", reason(now, now - 1, empty = true, running = true))
        assertEquals("actualizacion_en_curso", reason(now, now - 1, force = true, running = true))
        assertEquals("actualizacion", reason(now, now - 1, seen = 0))
        assertEquals("reloj", reason(now, now + 1))
        assertEquals("nunca", reason(now, 0))
    }
}
