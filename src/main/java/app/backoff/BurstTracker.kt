package app.backoff

/**
 * Gestor de ráfagas activas: el mapa de [RetryEntry] indexado por destino y la expiración de
 * las ráfagas. No es seguro entre hilos; el llamador debe sincronizar el acceso.
 *
 * Produce [Rafaga]s al cerrar cada ráfaga.
 */
internal class BurstTracker {

    /**
     * Ráfagas activas indexadas por destino, en orden de inserción.
     * Solo se añaden por [register]; solo se eliminan por [removeBurst].
     */
    private val bursts = LinkedHashMap<String, RetryEntry>()

    /**
     * Crea la [Rafaga] del [destination] y lo elimina del estado interno.
     */
    fun removeBurst(destination: String): Rafaga {
        // Throws NullPointerException when destination has no active burst, so callers pass only
        // keys present in bursts.
        val state = bursts.remove(destination)!!
        return Rafaga(
            destino = state.key,
            fallos = state.attempts,
            inicioMs = state.createdAt,
            duracionMs = state.lastUsedAt - state.createdAt,
        )
    }

    /**
     * Recoge y elimina del estado interno las ráfagas expiradas (más de 5 s sin fallos o
     * abiertas desde hace 60 s o más); devuelve sus [Rafaga]s.
     */
    fun drainStale(now: Long): List<Rafaga> =
        bursts.values
            .filter { now - it.lastUsedAt > 5000L || now - it.createdAt >= 60000L }
            .map { removeBurst(it.key) }

    /**
     * Cierra todas las ráfagas activas y devuelve sus [Rafaga]s, dejando el tracker vacío.
     */
    fun drainAll(): List<Rafaga> =
        bursts.keys.toList().map { removeBurst(it) }

    /**
     * Registra un fallo contra [destination]:
     * recoge antes las ráfagas caducadas, cierra la del destino si también ha caducado,
     * incrementa en uno el contador de la ráfaga actual y retorna las cerradas.
     */
    fun register(destination: String, now: Long): List<Rafaga> {
        // Copied into a mutable list so this destination's own closed burst can be appended after
        // the stale ones from every destination.
        val closed = ArrayList(drainStale(now))
        val previous = bursts[destination]
        if (previous != null) {
            if (now - previous.lastUsedAt > 5000L || now - previous.createdAt >= 60000L) {
                closed.add(removeBurst(destination))
            }
        }
        val state = bursts.getOrPut(destination) { RetryEntry(destination, now) }
        state.attempts += 1
        // Refreshing lastUsedAt restarts the 5 s idle window on each failure, but the 60 s limit
        // still counts from createdAt; failures every 4 s are closed by the 60 s rule.
        state.lastUsedAt = now
        return closed
    }
}
