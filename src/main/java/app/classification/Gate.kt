package app.classification

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Compuerta de pulsos: mientras haya bloques en [runExclusive], los pulsos de
 * [publish] se aplazan y, al salir el último bloque, se emite uno solo.
 */
object Gate {
    // Número de bloques de runExclusive en curso.
    var depth = 0
        private set

    var pendingRelease = false
        private set

    // Cada pulso incrementa el contador, así StateFlow no lo descarta por repetir valor.
    val counter = MutableStateFlow(0L)
    val counterFlow: StateFlow<Long> = counter.asStateFlow()

    @Volatile
    var lastTag: String = ""
        private set

    @Synchronized
    fun publish(tag: String) {
        lastTag = tag
        // Inside runExclusive the pulse is only flagged; lastTag is still updated.
        if (depth > 0) {
            pendingRelease = true
            return
        }
        counter.update { it + 1 }
    }

    suspend fun <T> runExclusive(block: suspend () -> T): T {
        synchronized(this) { depth++ }
        // leave runs in finally, so depth drops even on exception or cancellation. Otherwise
        // deferred pulses would never be released.
        try { return block() } finally { leave() }
    }

    @Synchronized
    fun leave() {
        // The clamp keeps an unmatched leave call from driving depth negative.
        depth = (depth - 1).coerceAtLeast(0)
        if (depth > 0) return
        // Only the outermost exit emits, and at most one pulse however many were deferred.
        if (pendingRelease) {
            pendingRelease = false
            counter.update { it + 1 }
        }
    }
}
