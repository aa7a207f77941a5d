package app.livetv

import com.dorvivik.feature.epg.LiveTvViewModel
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
    val categoriaId = categoria.id
    zapeo = canales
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
            canales = canales,
            currentChannel = ultimoCanal,
        )
    }
    playChannel(ultimoCanal)
    if (modo == ViewMode.PANTALLA_COMPLETA) mostrarCartel()
    cargarProgramas(canales)
}
