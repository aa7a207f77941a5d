package app.classification

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Estado de la sincronización y esperas hasta que termine.
 */
internal object SyncManager {
    val state = MutableStateFlow(CompletionState.PENDIENTE)

    @JvmStatic
    val isSyncDone get() = state.value == CompletionState.HECHA
    @Volatile var cancelled = false
    @Volatile var activeCount = 0

    fun setDone(done: Boolean) {
        synchronized(this) {
            // HECHA is final here: once reached, no call to setDone sets the state back to
            // PENDIENTE.
            if (state.value == CompletionState.HECHA) return
            state.value = if (done) CompletionState.HECHA else CompletionState.PENDIENTE
        }
    }

    /** Espera antes de cada intento: nada en el primero, 2 s en el segundo y 5 s después. */
    @JvmStatic
    fun backoffMs(intento: Int): Long =
        if (intento <= 1) 0L
        else if (intento == 2) 2000L
        else 5000L

    /**
     * Espera mientras la sync esté en curso, como mucho [timeoutMs], y suma uno a [activeCount].
     * Devuelve lo esperado.
     */
    suspend fun awaitSyncWindow(timeoutMs: Long, pollingMs: Long): Long {
        var waited = 0L
        while (waited < timeoutMs) {
            synchronized(this) {
                // The check and the increment share one lock, so runSyncLoop cannot mark EN_CURSO
                // between them.
                if (state.value != CompletionState.EN_CURSO) {
                    activeCount++
                    return waited
                }
            }
            delay(pollingMs)
            waited += pollingMs
        }
        // A timeout still counts the caller as active. The result rounds up to whole polls:
        // timeout 1000 with polling 300 returns 1200.
        synchronized(this) { activeCount++ }
        return waited
    }

    /**
     * Sondea hasta poder marcar la sync como en curso (no hecha y sin nadie activo);
     * sale también si la sync ya está hecha.
     */
    suspend fun runSyncLoop(pollingMs: Long): Long {
        var totalWaited = 0L
        while (true) {
            synchronized(this) {
                // The sync is claimed only when it is not done and nobody is active.
                if (!(state.value == CompletionState.HECHA || activeCount > 0)) {
                    state.value = CompletionState.EN_CURSO
                    return totalWaited
                }
            }
            if (isSyncDone) return totalWaited
            delay(pollingMs)
            totalWaited += pollingMs
        }
    }

    @JvmStatic
    fun syncStartLabel(waitedMs: Long, attempts: Int, succeeded: Boolean): String {
        val mode = if (succeeded) "ok" else "fallo"
        // Whole seconds are truncated: 2500 ms becomes "2s".
        return "sync:inicio:$mode:${waitedMs / 1000}s:+$attempts".take(64)
    }
}
