package net.mimevik

import t9.b_2
import w9.l_2
import w9.m_2
import z9.n_2
import java.io.IOException

/**
 * Tarea según [kind]: 0 ejecuta la función guardada en [payload]; 1 poda las
 * conexiones inactivas del pool; cualquier otro valor llama a `z.v(2, 0, false)`
 * de la conexión y, si falla por E/S, lo notifica con `f(2, 2, e)`.
 */
class PooledTask : Task {
    private val kind: Int
    private val payload: Any?

    constructor(name: String, kind: Int, payload: Any?) : super(name, true) {
        // payload must match kind: a () -> Unit for 0, an m_2 for 1, an n_2 otherwise, or the cast
        // in execute throws.
        this.kind = kind
        this.payload = payload
    }

    constructor(pool: m_2, name: String) : super(name, true) {
        kind = KIND_CONNECTION_POOL
        payload = pool
    }

    override fun execute(): Long {
        return when (kind) {
            KIND_RUNNABLE -> {
                @Suppress("UNCHECKED_CAST")
                val task = payload as () -> Unit
                task()
                -1L
            }
            KIND_CONNECTION_POOL -> {
                val pool = payload as m_2
                val now = System.nanoTime()
                var idleCount = 0
                // Starting at Long.MIN_VALUE makes the first idle connection always become
                // longestIdle.
                var longestIdleNs = Long.MIN_VALUE
                var longestIdle: l_2? = null
                var inUseCount = 0
                for (connection in pool.d) {
                    synchronized(connection) {
                        if (pool.b(connection, now) > 0) {
                            inUseCount++
                        } else {
                            idleCount++
                            val idleNs = now - connection.q
                            if (idleNs > longestIdleNs) {
                                longestIdle = connection
                                longestIdleNs = idleNs
                            }
                        }
                    }
                }
                var delay = pool.a
                // Evicts when more than 5 connections are idle or the longest idle time reached
                // pool.a; e.g. pool.a 300 s, two idle, longest 120 s: runs again in 180 s.
                if (longestIdleNs < delay && idleCount <= 5) {
                    if (idleCount > 0) {
                        // Vuelve cuando la conexión inactiva más antigua alcance el límite `pool.a`.
                        delay -= longestIdleNs
                    } else if (inUseCount <= 0) {
                        // No hay conexiones: no se vuelve a programar.
                        delay = -1L
                    }
                } else {
                    val connection = longestIdle!!
                    synchronized(connection) {
                        // Si la conexión cambió desde la búsqueda, se vuelve a intentar enseguida.
                        if (!connection.p.isEmpty()) return 0L
                        if (connection.q + longestIdleNs != now) return 0L
                        // Done inside the same lock as the two checks, so the connection cannot
                        // change between checking and removing.
                        connection.j = true
                        pool.d.remove(connection)
                    }
                    // Called only after the connection lock is released.
                    b_2.d(connection.d!!)
                    if (pool.d.isEmpty()) {
                        pool.b.a()
                    }
                    // A zero delay runs the scan again at once to look for further evictions.
                    delay = 0L
                }
                delay
            }
            else -> {
                val connection = payload as n_2
                try {
                    connection.z.v(2, 0, false)
                } catch (e: IOException) {
                    // Only IOException is reported through f; any other exception propagates out
                    // of execute.
                    connection.f(2, 2, e)
                }
                -1L
            }
        }
    }

    companion object {
        private const val KIND_RUNNABLE = 0
        private const val KIND_CONNECTION_POOL = 1
    }
}
