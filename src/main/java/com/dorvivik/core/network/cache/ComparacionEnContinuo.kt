/*
 * Compares an upstream catalogue, read in chunks, against locally stored ids. It collects change
 * records for items already stored and new records for the rest. comparar runs the read loop and
 * calls caller-supplied functions to get ids, fetch stored copies and build changes and new items.
 * pelicula and serie build change records for movies and series, and peliculaNueva and serieNueva
 * build cache entities. Upstream added and lastModified strings are parsed to Long and multiplied
 * by 1000.
 */
package com.dorvivik.core.network.cache

import app.classification.StampMode
import com.dorvivik.core.model.UpstreamSeriesStream
import com.dorvivik.core.model.UpstreamVodStream

object ComparacionEnContinuo {

    /**
     * Limit passed on every leer call. Since it never changes, the reader must keep its own
     * position, and the loop stops only when it returns an empty list.
     */
    const val TROZO = 900

    /**
     * servidas counts every element read, including duplicates and id-less ones, while ids holds
     * each distinct id seen.
     */
    class Diferencias<C, N>(
        val servidas: Int,
        val sinId: Int,
        val ids: Set<Int>,
        val cambiadas: List<C>,
        val nuevas: List<N>
    )

    /**
     * Each chunk is classified first, then one loGuardadoDe call fetches stored copies for that
     * chunk's known items. Example: chunk [5, 5, 7, no id] with guardados {5} gives servidas 4,
     * sinId 1 and ids {5, 7}; 5 goes to cambio once and 7 goes to nuevo.
     */
    suspend fun <T, G, C, N> comparar(
        leer: suspend (limite: Int) -> List<T>,
        idDe: (T) -> Int?,
        guardados: Set<Int>,
        loGuardadoDe: suspend (List<Int>) -> Map<Int, G>,
        cambio: (T, G) -> C?,
        nuevo: (T) -> N?,
        alElemento: (T) -> Unit = {}
    ): Diferencias<C, N> {
        var servidas = 0
        var sinId = 0
        val ids = HashSet<Int>()
        val cambiadas = ArrayList<C>()
        val nuevas = ArrayList<N>()
        var trozo = leer(TROZO)
        while (trozo.isNotEmpty()) {
            val yaGuardados = ArrayList<T>()
            for (el in trozo) {
                servidas++
                alElemento(el)
                val id = idDe(el) ?: run { sinId++; continue }
                // ids spans the whole run, so a repeat in a later chunk is skipped as well, and
                // the first occurrence wins.
                if (!ids.add(id)) continue
                if (id in guardados) yaGuardados.add(el)
                else nuevo(el)?.let { nuevas.add(it) }
            }
            if (yaGuardados.isNotEmpty()) {
                val guardadosViejos = loGuardadoDe(yaGuardados.mapNotNull { idDe(it) })
                for (el in yaGuardados) {
                    // An id absent from the returned map yields neither a change nor a new item.
                    val viejo = idDe(el)?.let { guardadosViejos[it] } ?: continue
                    cambio(el, viejo)?.let { cambiadas.add(it) }
                }
            }
            trozo = leer(TROZO)
        }
        return Diferencias(servidas, sinId, ids, cambiadas, nuevas)
    }

    /**
     * Name, genre and added fall back to antes when upstream lacks them. Other fields are copied
     * as they are, so an upstream null replaces the stored value. Returns null when the result
     * equals antes.
     */
    fun pelicula(vod: UpstreamVodStream, antes: VodListado): VodListado? {
        val id = vod.streamId ?: return null
        val nuevo = VodListado(
            vodId = id,
            categoryId = vod.categoryId,
            containerExtension = vod.containerExtension,
            name = vod.name ?: antes.name,
            streamIcon = vod.streamIcon,
            added = vod.added?.toLongOrNull()?.let { it * 1000 } ?: antes.added,
            genre = vod.genre?.takeUnless { it.isBlank() } ?: antes.genre
        )
        return if (nuevo == antes) null else nuevo
    }

    /**
     * The final flag is true whenever upstream gives a genre, blank or not.
     */
    fun peliculaNueva(vod: UpstreamVodStream): VodCacheEntity? {
        val id = vod.streamId ?: return null
        return VodCacheEntity(
            id,
            vod.name ?: "",
            vod.streamIcon,
            vod.rating5Based,
            vod.categoryId,
            vod.containerExtension,
            vod.genre,
            vod.plot,
            vod.cast,
            vod.director,
            vod.releaseDate,
            null,
            null,
            vod.rating,
            null,
            null,
            null,
            vod.added?.toLongOrNull()?.let { it * 1000 },
            vod.genre != null
        )
    }

    /**
     * Example: lastModified " 1700 " becomes 1700000. With no antes.added it is backfilled; above
     * antes.added it marks a change; otherwise, or if not positive, nothing is stamped.
     */
    fun serie(s: UpstreamSeriesStream, antes: SeriesListado): CambioDeSerie? {
        val id = s.seriesId ?: return null
        val seriesNuevaRaw = s.lastModified?.trim()?.toLongOrNull()?.let { it * 1000 }
        val seriesLastModified: Long?
        val seriesExterna: Long?
        if (seriesNuevaRaw == null) {
            seriesLastModified = null
            seriesExterna = null
        } else {
            val added = antes.added
            val actualizada = s.lastModified?.trim()?.toLongOrNull()?.let { it * 1000 }
            // Sin fecha previa se rellena; si la del proveedor es más reciente, se marca el cambio.
            val modo = if (actualizada != null && actualizada > 0L) {
                if (added == null) StampMode.BACKFILL_STAMP
                else if (actualizada > added) StampMode.MARK_CHANGED
                else StampMode.NONE
            } else {
                StampMode.NONE
            }
            when (modo) {
                StampMode.BACKFILL_STAMP -> {
                    seriesLastModified = seriesNuevaRaw
                    seriesExterna = null
                }
                StampMode.MARK_CHANGED -> {
                    seriesLastModified = null
                    seriesExterna = seriesNuevaRaw
                }
                StampMode.NONE -> {
                    seriesLastModified = null
                    seriesExterna = null
                }
            }
        }
        // Plain comparison, so a null on one side and a value on the other counts as a change.
        val categoriaCambio = antes.categoryId != s.categoryId
        val generosAPersistir = s.genre
            ?.takeUnless { it.isBlank() || it == antes.genre }
        // Null means nothing to write: no stamp, the same category and no new genre.
        if (
            seriesLastModified == null &&
            seriesExterna == null &&
            !categoriaCambio &&
            generosAPersistir == null
        ) return null
        return CambioDeSerie(
            seriesId = id,
            rellenarMarca = seriesLastModified,
            marcarCambiada = seriesExterna,
            categoria = s.categoryId,
            cambiaCategoria = categoriaCambio,
            genero = generosAPersistir
        )
    }

    /**
     * Only the first backdrop path is kept, and the last flag is always false.
     */
    fun serieNueva(s: UpstreamSeriesStream): SeriesCacheEntity? {
        val id = s.seriesId ?: return null
        return SeriesCacheEntity(
            id,
            s.name ?: "",
            s.cover,
            s.genre,
            s.plot,
            s.cast,
            s.director,
            s.releaseDate,
            s.rating,
            s.rating5Based,
            s.backdropPath?.firstOrNull(),
            s.categoryId,
            null,
            null,
            s.lastModified?.toLongOrNull()?.let { it * 1000 },
            false
        )
    }
}
