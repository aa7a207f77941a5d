package com.dorvivik.core.network

import com.dorvivik.core.network.cache.CambioDeSerie
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.ComparacionEnContinuo
import com.dorvivik.core.network.cache.SeriesCacheEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class BackgroundSyncManager @Inject constructor(
    private val upstreamRepository: UpstreamRepository,
    private val dao: CatalogCacheDao
) {
    /** Diferencias del listado de series y, en el mismo paso, el
     *  género de la lista y las invisibles. */
    class LecturaDeSeries(
        val d: ComparacionEnContinuo.Diferencias<CambioDeSerie, SeriesCacheEntity>,
        val genero: GeneroDeLaLista,
        val invisibles: Int
    )

    /**
     * Registra el género de cada serie mientras la comparación pasa los
     * listados que recibe, y cuenta como invisibles las series cuya
     * categoría no está en [serCatIds].
     */
    private suspend fun leerSeries(
        guardados: Set<Int>,
        serCatIds: Set<String>,
        confirmando: Boolean = false
    ): LecturaDeSeries {
        /**
         * Both are filled by the callbacks during the comparison and read only after it ends.
         */
        val lista = GeneroDeLaLista()
        var invisibles = 0
        /**
         * use closes the stream even when the comparison throws.
         */
        val diferencias = conSesion(
            if (confirmando) "series.confirmar" else "series"
        ) { upstreamRepository.abrirSeries() }
            .use { continuo ->
                ComparacionEnContinuo.comparar(
                    { pagina ->
                        // Descarga + decodificación de la página en IO.
                        withContext(Dispatchers.IO) {
                            continuo.leerPagina(pagina)
                        }.also { cederACine() } // cede el paso al cine tras cada página
                    },
                    { it.seriesId },
                    guardados,
                    { ids ->
                        dao.getSeriesListadoDe(ids).associateBy { it.seriesId }
                    },
                    { stream, antes ->
                        ComparacionEnContinuo.serie(stream, antes)
                    },
                    { nueva -> ComparacionEnContinuo.serieNueva(nueva) },
                    { stream ->
                        lista.ver(stream.genre)
                        // Counted for each series the last callback receives, with or without
                        // genre.
                        if (stream.categoryId !in serCatIds) invisibles++
                    }
                )
            }
        return LecturaDeSeries(diferencias, lista, invisibles)
    }

    /** Cuenta los géneros de la lista completa. */
    class GeneroDeLaLista {
        /**
         * Keys are the genre text as received, untrimmed, so "Drama" and "Drama " are counted
         * apart.
         */
        val veces = HashMap<String, Int>()

        /** Todo lo contado entra por aquí: el total y los que tenían género. */
        var total: Int = 0

        var con: Int = 0

        fun ver(genero: String?) {
            // Every call adds to total, null and blank genres included, so total minus con gives
            // series without genre; e.g. "Drama", null, " " leave total 3, con 1, veces {Drama=1}.
            total++
            if (!genero.isNullOrBlank()) {
                con++
                veces[genero] = (veces[genero] ?: 0) + 1
            }
        }

    }
}
