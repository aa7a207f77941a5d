package com.dorvivik.core.network.cache

import com.dorvivik.core.model.UpstreamEpisode

/**
 * Re-ubicación de episodios por posición visible. Cuando el id que guardó el
 * historial ya no existe en el catálogo, se busca el episodio vivo que ocupa la
 * misma posición `(temporada, número)` y se sugiere mover el historial a ese id.
 */
object EpisodiosReubicados {

    /** Fila mínima del historial que este detector lee. */
    data class EnElHistorial(
        val episodeId: Int,
        val temporada: Int,
        val numero: Int,
    )

    /** Migración sugerida: mover historial/progreso del id viejo al id vivo. */
    data class Movimiento(val viejo: Int, val nuevo: Int)

    /**
     * Calcula los movimientos a partir de entradas cuyo id ya no existe en el
     * catálogo vivo, mapeándolas por `(temporada, número)` visible. Si varios ids
     * ocupan la misma posición se usa el primero encontrado; cada id viejo aparece
     * como mucho una vez en el resultado.
     */
    fun movimientos(
        historial: List<EnElHistorial>,
        episodios: Map<String, List<UpstreamEpisode>>,
    ): List<Movimiento> {
        /**
         * Null or non-numeric episode ids never count as live and are never indexed.
         */
        val idsVivos = episodios.values.asSequence().flatten()
            .mapNotNull { it.id?.toIntOrNull() }
            .toSet()
        // Índice (temporada, número) → primer id vivo encontrado en esa posición.
        val idPorPosicion = HashMap<Pair<Int, Int>, Int>()
        for ((clave, eps) in episodios) {
            for (ep in eps) {
                val id = ep.id?.toIntOrNull() ?: continue
                // The episode's own season wins; otherwise the map key is parsed, e.g. key "3"
                // gives season 3; else skipped.
                val temporada = ep.season ?: clave.toIntOrNull() ?: continue
                val numero = ep.episodeNum ?: continue
                // Which id wins a shared position depends on the map's iteration order.
                idPorPosicion.putIfAbsent(temporada to numero, id)
            }
        }
        /**
         * Episode numbers of 0 or below are never relocated; a repeated old id keeps only its
         * first move.
         */
        return historial
            .filter { it.episodeId !in idsVivos && it.numero > 0 }
            .mapNotNull { e ->
                val nuevo = idPorPosicion[e.temporada to e.numero] ?: return@mapNotNull null
                if (nuevo == e.episodeId) null else Movimiento(viejo = e.episodeId, nuevo = nuevo)
            }
            .distinctBy { it.viejo }
    }
}
