package app.livetv

import android.util.Log
import app.home.images.HomeImages
import app.home.state.HomeTmdbRequest
import app.home.state.HomeUiState
import app.startup.StartupGate
import com.dorvivik.feature.epg.LiveTvViewModel
import com.dorvivik.feature.home.HomeViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Opens the given channel, or for a null id the first channel of the first non-adult visible
 * category in list mode. Returns with nothing changed if no category or no channel is found.
 */
suspend fun LiveTvViewModel.abrirCanal(canalId: Int?) {
    val estado = _uiState.value
    // Recent categories are skipped so the zapping list always comes from a real category.
    val visibles = estado.categorias.filter { !it.esRecientes }

    // The lookup runs on IO, and a null id skips it entirely.
    val canal = withContext(Dispatchers.IO) { canalId?.let { obtenerCanal(it) } }
    // An unknown channel, or one whose category is not visible, falls back to the first non-adult
    // category.
    val categoria = canal?.let { visibles.firstOrNull { c -> c.id == it.categoryId } }
        ?: visibles.firstOrNull { !it.esAdultos }
        ?: return
    val canales = canalesDe(categoria)
    val ultimoCanal = canal?.let { c -> canales.firstOrNull { it.streamId == c.streamId } }
        ?: canales.firstOrNull() ?: return
    val canalNombre = ultimoCanal.name
    val categoriaNombre = categoria.nombre
    val categoriaId = categoria.id
    val listaZapeo = canales
    zapeo = listaZapeo
    categoriaDeZapeo = categoriaId
    // State is read again after the IO suspension, and an index of -1 is coerced to 0 if the
    // category has since gone.
    val ci = _uiState.value.categorias.indexOfFirst { it.id == categoriaId }.coerceAtLeast(0)
    val modo = if (canalId != null) ViewMode.PANTALLA_COMPLETA else ViewMode.LISTA
    _uiState.update {
        it.copy(
            nav = it.nav.copy(
                modo = modo,
                zonaLista = ListZone.CANALES,
                categoria = ci,
                canal = canales.indexOf(ultimoCanal).coerceAtLeast(0),
            ),
            canales = listaZapeo,
            currentChannel = ultimoCanal,
        )
    }
    playChannel(ultimoCanal)
    if (modo == ViewMode.PANTALLA_COMPLETA) mostrarCartel()
    cargarProgramas(listaZapeo)
}

suspend fun cargarTmdbDelInicio(
    aqui: HomeViewModel,
    tmdbPendiente: HomeTmdbRequest,
    clave: String,
    estadoCanal: HomeUiState,
    fijarUltimoClic: (String) -> Unit,
    repararYActualizar: (HomeTmdbRequest, String) -> Unit
) {
    try {
        StartupGate.await()
        val (logoIni, fondoIni) = aqui.logoYFondoDe(tmdbPendiente)
        aqui.tmdbDelInicio[clave] = logoIni to fondoIni
        val conTmdb = HomeImages.conImagenes(tmdbPendiente, logoIni, fondoIni)
        if (conTmdb != tmdbPendiente) {
            aqui.esperarImagenes(conTmdb, estadoCanal)
            // Local helper of HomeViewModel.completar
            HomeViewModel.`completar$ponerSiSigue`(
                aqui, fijarUltimoClic, HomeImages, tmdbPendiente, repararYActualizar, logoIni, fondoIni
            )
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the generic catch below does not swallow it.
        throw e
    } catch (e: Exception) {
        Log.w("HomeVM", "inicio sin TMDB: ${e.javaClass.simpleName}")
    } finally {
        // The key is released on success, failure or cancellation so the same request can be made
        // again.
        aqui.pidiendoTmdb.remove(clave)
    }
}
