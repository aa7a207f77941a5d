package com.dorvivik.core.network.cache

import com.google.gson.JsonParser

/**
 * Decisiones puras para reescribir una ficha del catálogo en caché, sin red ni BD.
 */
object ReescrituraDeFichas {

    /** [despues] trae un género no vacío distinto de [antes] (trim a ambos lados). */
    fun cambiaElGenero(antes: String?, despues: String?): Boolean =
        !despues.isNullOrBlank() && despues.trim() != antes?.trim()

    /**
     * Conserva la marca [cambiadaEn] salvo cuando hay capítulos antes y ahora y ninguno de los
     * capítulos actuales es nuevo; en ese caso no hay marca.
     */
    fun cambioConCapitulos(
        cambiadaEn: Long?,
        capitulosAntes: String?,
        capitulosAhora: String?,
    ): Long? {
        if (cambiadaEn == null) return null
        val antes = capitulosDe(capitulosAntes)
        val ahora = capitulosDe(capitulosAhora)
        // If either side is missing, blank, malformed or has no usable episodes, nothing can be
        // compared, so the existing mark is kept.
        if (antes.isNullOrEmpty() || ahora.isNullOrEmpty()) return cambiadaEn
        // The mark survives only if some current key was absent before. Episodes that were only
        // removed or left unchanged drop it, so {"1":[{"episode_num":2}]} against a previous
        // "1:1","1:2" returns null.
        return if (ahora.any { it !in antes }) cambiadaEn else null
    }

    /**
     * Ficha de serie actualizada: cada dato nuevo no nulo sustituye al existente; el nombre solo
     * si no está en blanco.
     */
    fun serie(
        existente: SeriesCacheEntity,
        nombre: String?,
        caratula: String?,
        genero: String?,
        sinopsis: String?,
        reparto: String?,
        director: String?,
        estreno: String?,
        nota: String?,
        nota5: Double?,
        fondo: String?,
        temporadasJson: String?,
        capitulosJson: String?,
        ahoraMs: Long,
    ): SeriesCacheEntity {
        val nombreNuevo = nombre?.takeIf { it.isNotBlank() } ?: existente.name
        // contentUpdatedAt compares the stored episodes with the incoming capitulosJson, not the
        // merged value, so a null capitulosJson keeps the mark.
        return existente.copy(
            name = nombreNuevo,
            cover = caratula ?: existente.cover,
            genre = genero ?: existente.genre,
            plot = sinopsis ?: existente.plot,
            cast = reparto ?: existente.cast,
            director = director ?: existente.director,
            releaseDate = estreno ?: existente.releaseDate,
            rating = nota ?: existente.rating,
            rating5Based = nota5 ?: existente.rating5Based,
            backdropUrl = fondo ?: existente.backdropUrl,
            seasonsJson = temporadasJson ?: existente.seasonsJson,
            episodesJson = capitulosJson ?: existente.episodesJson,
            detailCached = true,
            cachedAt = ahoraMs,
            contentUpdatedAt = cambioConCapitulos(
                existente.contentUpdatedAt,
                existente.episodesJson,
                capitulosJson,
            ),
        )
    }

    /**
     * Set "temporada:capitulo" (o "id:…" si falta el número) de un payload de episodios agrupados
     * por temporada; null si el JSON está vacío o no es un objeto.
     */
    internal fun capitulosDe(json: String?): Set<String>? {
        if (json.isNullOrBlank()) return null
        // Malformed JSON yields null instead of throwing.
        val raiz = runCatching { JsonParser.parseString(json) }.getOrNull()
        if (raiz == null || !raiz.isJsonObject) return null
        val piezas = HashSet<String>()
        for ((temp, lista) in raiz.asJsonObject.entrySet()) {
            if (!lista.isJsonArray) continue
            for (ep in lista.asJsonArray) {
                if (!ep.isJsonObject) continue
                val obj = ep.asJsonObject
                val num = obj.get("episode_num")?.takeIf { it.isJsonPrimitive }?.asString
                val id = obj.get("id")?.takeIf { it.isJsonPrimitive }?.asString
                when {
                    // The season prefix keeps episode 3 of season 1 ("1:3") apart from episode 3
                    // of season 2 ("2:3").
                    !num.isNullOrBlank() -> piezas.add("$temp:$num")
                    !id.isNullOrBlank() -> piezas.add("id:$id")
                }
            }
        }
        // Can be empty rather than null. The caller treats both alike.
        return piezas
    }
}
