package com.dorvivik.feature.home

import android.support.v4.media.session.c_2
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import classification.ContentClassification
import app.classification.PlaybackProgress
import app.classification.SavedItem
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.ContinueListDao
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.SeriesConNovedades
import com.dorvivik.core.network.cache.WatchHistoryDao
import dagger.hilt.android.lifecycle.HiltViewModel
import app.home.state.HoleSize
import app.home.state.HomeTitleItem
import homestate.HomeUiState
import app.home.state.SeguirViendoItem
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tmdb.CompletadorTmdb

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val cacheDao: CatalogCacheDao,
    private val watchHistoryDao: WatchHistoryDao,
    private val continueListDao: ContinueListDao,
    private val novedades: SeriesConNovedades,
    private val memoriaDeCopias: MemoriaDeCopias,
) : ViewModel() {

    // Fuente única de tiles en memoria. Los tiles salen de un .value (snapshot atómico);
    // toda escritura usa .update {} (CAS).
    private val _uiState = MutableStateFlow(HomeUiState())

    // Imágenes de TMDB ya resueltas, por clave "tipo:id".
    private val tmdbDelInicio = ConcurrentHashMap<String, Pair<String?, String?>>()

    // Claves "tipo:id" que ya tienen un pedido a TMDB en curso.
    private val pidiendoTmdb: MutableSet<String> = ConcurrentHashMap.newKeySet()

    // Completa los campos faltantes de un item contra TMDB. Una sola petición por item
    // (pidiendoTmdb); si ya está en tmdbDelInicio se aplica directo.
    private fun completar(
        t: HomeTitleItem?,
        campo: (HomeUiState) -> HomeTitleItem?,
        hueco: HoleSize,
        poner: (HomeUiState, HomeTitleItem?) -> HomeUiState,
    ) {
        val completador = CompletadorTmdb
        if (t == null) return
        // Returns only when both images are present. A missing logo or a missing background alone
        // still triggers completion.
        if (!t.logo.isNullOrBlank() && !t.background.isNullOrBlank()) return

        // Aplica las imágenes solo si el campo sigue mostrando el mismo item.
        fun ponerSiSigue(backdrop: String?, logo: String?) {
            // The item is re-read from the current state inside update, so a retried update also
            // checks against the latest value. A tile swapped for another item meanwhile is left
            // untouched.
            _uiState.update { s ->
                val cur = campo(s)
                if (cur != null && cur.id == t.id && cur.type == t.type) {
                    poner(s, completador.completadoCon(cur, backdrop, logo))
                } else s
            }
        }

        // Clave tipo:id (algunos items comparten el mismo id entre tipos).
        val tipo = t.type
        val ct = "$tipo:${t.id}"
        val memo = tmdbDelInicio[ct]
        if (memo != null) { ponerSiSigue(memo.first, memo.second); return }
        // add() returns false when the key is already present, so only the first caller starts a
        // lookup. Keys are never removed, so each key gets at most one request for the life of the
        // ViewModel.
        if (!pidiendoTmdb.add(ct)) return
        viewModelScope.launch(Dispatchers.IO) {
            val imgs = buscarEntrada(t.id, tipo)
            val img = Pair(imgs?.backdrop, imgs?.logo)
            // A null result is cached as a pair of nulls. The item is therefore not looked up
            // again, and later calls apply the empty pair straight from the cache.
            tmdbDelInicio[ct] = img
            ponerSiSigue(img.first, img.second)
        }
    }

    /**
     * "Seguir viendo": cruza el historial local y la lista guardada con el caché del
     * catálogo; si un título ya no está en el caché, sale de la memoria de copias.
     */
    suspend fun cargarSeguirViendo() {
        // Failure here is ignored so the row is still built from the stored history.
        runCatching { novedades.recalcular() }
        try {
            val items = mutableListOf<Pair<Long, SeguirViendoItem>>()
            for (tipo in listOf("vod", "series")) {
                val progs = watchHistoryDao.getUnfinished(tipo).map {
                    PlaybackProgress(it.contentId, it.contentType, it.positionMs, it.durationMs,
                        it.completed, it.lastWatchedAt, it.episodeId, it.seasonNumber, it.episodeNumber)
                }
                val saved = continueListDao.getSaved(tipo)
                    .mapNotNull { s -> s.contentId.toIntOrNull()?.let { SavedItem(it, s.updatedAt, s.contentType) } }
                val hidden = continueListDao.getHiddenIds(tipo)
                    .mapNotNull { it.toIntOrNull() }.toSet()

                // Candidatos de la fila, hasta 20 por tipo.
                val candidatos = c_2.v(tipo, progs, saved, hidden) { true }
                    .take(20)

                for (c in candidatos) {
                    // Si el título cayó del caché pero sigue en la memoria de copias, sale de ahí.
                    val u = memoriaDeCopias.retirado(tipo, c.contentId)
                    if (u != null) {
                        // The memory copy is used only when the catalog cache lacks the title. If
                        // the title is cached, the normal path below handles it.
                        val enCache = if (tipo == "vod") cacheDao.getVod(c.contentId) else cacheDao.getSeries(c.contentId)
                        if (enCache == null) {
                            items += c.order to SeguirViendoItem(
                                u.id, tipo, limpiarNombre(u.titulo), u.caratula,
                                c.progressFraction(), c.progressLabel(), memoria = true)
                            continue
                        }
                    }
                    if (tipo == "vod") {
                        // Titles found in neither the cache nor the memory copy are skipped.
                        val v = cacheDao.getVod(c.contentId) ?: continue
                        if (ContentClassification.isAdult(v.seccion)) continue
                        items += c.order to SeguirViendoItem(
                            v.vodId, "vod", limpiarNombre(v.name),
                            v.movieImage ?: v.streamIcon,
                            c.progressFraction(), c.progressLabel(), memoria = false)
                    } else {
                        val s = cacheDao.getSeries(c.contentId) ?: continue
                        if (ContentClassification.isAdult(s.seccion)) continue
                        items += c.order to SeguirViendoItem(
                            s.seriesId, "series", limpiarNombre(s.name), s.cover,
                            c.progressFraction(), c.progressLabel(), memoria = false)
                    }
                }
            }
            // Both types are merged and ranked by order, newest first. For example, 20 vod plus 15
            // series gives 35 entries, and only the top 20 are kept.
            val lista = items.sortedByDescending { it.first }.map { it.second }.take(20)
            _uiState.update { it.copy(justStartedItems = lista) }
        } catch (ce: Exception) {
            Log.w("HomeVM", "Seguir viendo no se pudo construir: ${ce::class.java.simpleName}")
        }
    }
}
