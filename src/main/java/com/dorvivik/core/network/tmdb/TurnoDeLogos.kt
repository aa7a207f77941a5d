package com.dorvivik.core.network.tmdb

import java.util.concurrent.atomic.AtomicLong

/**
 * Turno con caducidad del permiso para pedir a TMDB: un solo pedido por intervalo
 * [CADUCA_MS] en todo el aparato. Guarda el momento del último turno tomado.
 */
internal object TurnoDeLogos {
    /**
     * Zero means the turn is free.
     */
    private val desde = AtomicLong(0L)

    /**
     * `true` si ahora toca pedir a TMDB. Toma el turno en el acto, así la próxima corrutina
     * que lo pida lo verá tomado.
     */
    fun tomar(ahoraMs: Long): Boolean {
        val anterior = desde.get()
        // turno libre si nadie lo tomó, o si ya caducó
        val libre = anterior == 0L || ahoraMs - anterior >= CADUCA_MS
        // compareAndSet fails if another caller changed the value after the read, so only one
        // caller wins each interval.
        return libre && desde.compareAndSet(anterior, ahoraMs)
    }

    /**
     * Libera el turno para que el próximo pedido pueda tomarlo enseguida.
     */
    fun soltar() {
        desde.set(0L)
    }

    // 30 min entre pedidos.
    const val CADUCA_MS = 1_800_000L
}
