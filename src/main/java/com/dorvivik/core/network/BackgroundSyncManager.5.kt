package com.dorvivik.core.network

import app.classification.Copy
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.ComparacionEnContinuo
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class BackgroundSyncManager @Inject constructor(
    private val upstreamRepository: UpstreamRepository,
    private val dao: CatalogCacheDao
    ) {

    // Cuenta cuántas entradas de una lista traen género y cuántas veces sale cada uno.
    class GeneroDeLaLista {
        var con = 0
        var total = 0
        val veces = HashMap<String, Int>()
        fun ver(genero: String?) {
            // total counts every entry, blank or null genres included, while con counts only
            // non-blank ones, so con never exceeds total. For example, "Drama", null, "Drama"
            // gives total 3, con 2 and veces {Drama=2}.
            total++
            if (genero.isNullOrBlank()) {
                return
            }
            con++
            veces[genero] = (veces[genero] ?: 0) + 1
        }
    }

    // Recorre las películas de la lista en lotes y las compara con las guardadas; de paso
    // cuenta los géneros, las que vienen de una categoría ajena y anota las que cambiaron de nombre.
    private suspend fun leerPeliculas(
        guardados: Set<Int>,
        vodCatIds: Set<String>,
        confirmando: Boolean = false
    ): LecturaDePeliculas {
        val genero = GeneroDeLaLista()
        var vienenDeCategoriaAjena = 0
        val copias = ArrayList<Copy>()
        val diferencias = conSesion(if (confirmando) "peliculas.confirmar" else "peliculas") {
            upstreamRepository.abrirPeliculas()
        }.use { lector ->
            ComparacionEnContinuo.comparar(
                siguienteLote = { cuantos ->
                    val lote = withContext(Dispatchers.IO) {
                        // Reading blocks, so it runs on the IO dispatcher, and cederACine is
                        // called only after the batch arrives.
                        lector.siguientes(cuantos)
                    }
                    cederACine()
                    lote
                },
                idDe = { it.streamId },
                guardados = guardados,
                cargarGuardados = { ids -> dao.getVodListadoDe(ids).associateBy { it.vodId } },
                aCopia = { pelicula, ant ->
                    ComparacionEnContinuo.pelicula(pelicula, ant)?.also {
                        // Un cambio de nombre se anota aparte
                        if (it.name != ant.name) {
                            // The copy takes the new name from the comparison result, not from the
                            // stored entry.
                            copias.add(Copy(it.vodId, 12, 0L, it.name))
                        }
                    }
                },
                sigueIgual = { pelicula ->
                    ComparacionEnContinuo.peliculaNueva(pelicula)
                },
                vaContabilizar = { stream ->
                    genero.ver(stream.genre)
                    if (stream.categoryId !in vodCatIds) vienenDeCategoriaAjena++
                }
            )
        }
        // The counters are filled by the callbacks during comparison, and the reader is already
        // closed by use before they are returned.
        return LecturaDePeliculas(diferencias, genero, vienenDeCategoriaAjena, copias)
    }
}
