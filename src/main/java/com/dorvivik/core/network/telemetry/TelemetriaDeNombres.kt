package com.dorvivik.core.network.telemetry

import app.backoff.Rafaga as Burst
import app.backoff.BurstTracker
import app.telemetry.Telemetry

/**
 * Lleva la cuenta de los `UnknownHostException` por DNS y de las resoluciones salvadas.
 * No se envía cada fallo suelto: se agrupan en ráfagas y solo sale una ráfaga cuando se
 * ha cerrado.
 */
object TelemetriaDeNombres {
    private val fallidas = BurstTracker()

    private val salvadas = BurstTracker()

    private val cerrojo = Any()

    private fun emitir(rafagas: List<Burst>) {
        for (r in rafagas) {
            // Each report is wrapped on its own, so one failing call neither skips the remaining
            // bursts nor reaches the caller.
            runCatching {
                Telemetry.reportIoError(
                    r.inicioMs,
                    r.destino,
                    "UnknownHostException x${r.fallos} en ${(r.duracionMs + 500) / 1000}s",
                )
            }
        }
    }

    private fun emitirSalvadas(rafagas: List<Burst>) {
        for (r in rafagas) {
            runCatching {
                // (durationMs + 500) / 1000 rounds to the nearest second: 1499 ms gives 1s and
                // 1500 ms gives 2s.
                val nombre = "dns_salvadas:${r.destino}:${r.fallos}:${(r.duracionMs + 500) / 1000}s"
                Telemetry.sendEventAt(r.inicioMs, "action", "name" to nombre)
            }
        }
    }

    /**
     * Ha llegado una respuesta: vacía las ráfagas de los dos contadores a la vez y las envía
     * fuera del cerrojo.
     */
    fun alResponder() {
        // These are assigned inside the lock and read after it. Telemetry calls run outside the
        // lock so they never hold it.
        val rotas: List<Burst>
        val salvadasRotas: List<Burst>
        // Both trackers are drained under one lock, so a concurrent fallida or salvada cannot
        // register between the two drains.
        synchronized(cerrojo) {
            rotas = fallidas.drainAll()
            salvadasRotas = salvadas.drainAll()
        }
        emitir(rotas)
        emitirSalvadas(salvadasRotas)
    }

    /**
     * Cuenta una fallida y envía, junto a las ráfagas que cierre, las salvadas que ya se
     * hayan quedado viejas.
     */
    fun fallida(destino: String, ahoraMs: Long = System.currentTimeMillis()) = synchronized(cerrojo) {
        val nuevas = fallidas.register(destino, ahoraMs)
        salvadas.drainStale(ahoraMs) to nuevas
    }.let { (viejas, nuevas) ->
        emitirSalvadas(viejas)
        emitir(nuevas)
    }

    /**
     * Cuenta una resolución salvada y envía, junto a las ráfagas que cierre, las fallidas
     * que ya se hayan quedado viejas.
     */
    fun salvada(destino: String, ahoraMs: Long = System.currentTimeMillis()) = synchronized(cerrojo) {
        val nuevas = salvadas.register(destino, ahoraMs)
        fallidas.drainStale(ahoraMs) to nuevas
    }.let { (viejas, nuevas) ->
        emitir(viejas)
        emitirSalvadas(nuevas)
    }
}
