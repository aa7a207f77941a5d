package app.classification

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Contador global de operaciones en curso.
 */
internal object ConcurrencyGate {
    val activeCount = MutableStateFlow(0)

    /** Espera hasta 15s a que el contador baje a 0. */
    @JvmStatic
    suspend fun awaitDefault(): Long = awaitIfBusy(15000L)

    /** Espera a que [activeCount] sea 0, pero como mucho [timeoutMs]. */
    suspend fun awaitIfBusy(timeoutMs: Long): Long {
        if (activeCount.value == 0) return 0L
        // Con un ScopeKey en el contexto no se espera.
        if (coroutineContext[ScopeKey.key] != null) {
            return 0L
        }
        val t0 = System.currentTimeMillis()
        // A timeout returns no error. The result is time spent, not proof that the count reached
        // 0.
        withTimeoutOrNull(timeoutMs) {
            activeCount.first { it == 0 }
        }
        return System.currentTimeMillis() - t0
    }

    /**
     * Registra el inicio y fin de una operación.
     * El contador baja también si [action] falla o se cancela.
     */
    suspend fun <T> runLimited(action: suspend () -> T): T {
        // The compare-and-set loop keeps concurrent increments from being lost.
        while (true) {
            val current = activeCount.value
            if (activeCount.compareAndSet(current, current + 1)) break
        }
        return try {
            withContext(ScopeElement.instance) { action() }
        } finally {
            while (true) {
                val current = activeCount.value
                val target = current - 1
                // The count is clamped at 0, so an extra decrement never leaves it negative.
                val floor = if (target < 0) 0 else target
                if (activeCount.compareAndSet(current, floor)) break
            }
        }
    }
}
