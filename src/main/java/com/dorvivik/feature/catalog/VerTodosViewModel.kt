package com.dorvivik.feature.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.CatalogEntry
import app.catalog.CatalogFilter
import app.catalog.CatalogHeader
import app.catalog.CatalogIndexRepository
import app.catalog.CatalogItem
import catalog.NavigationKey
import app.catalog.VerTodosUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.telemetry.Telemetry

/**
 * "Ver todos" — grilla completa de UN row del catálogo, de 9 columnas.
 *  - Las entradas de la categoría se enumeran una vez y quedan en memoria;
 *    cambiar el orden re-ordena esa misma lista.
 *  - Los items se materializan en background solo alrededor del foco
 *    (la fila del foco y las dos siguientes).
 *  - La cabecera muestra el detalle de la celda enfocada.
 */
@HiltViewModel
class VerTodosViewModel @Inject constructor(
    val indice: CatalogIndexRepository,
) : ViewModel() {

    var entradas: List<CatalogEntry> = emptyList()
    var esSerie = false
    private var iniciado = false

    val _ui = MutableStateFlow(
        VerTodosUiState(
            loading = true,
            titulo = "",
            seccion = "CINE",
            orden = CatalogFilter.RECIENTES,
            ids = emptyList(),
            items = emptyMap(),
            index = 0,
            fromRecent = false,
        )
    )
    val ui: kotlinx.coroutines.flow.StateFlow<VerTodosUiState> = _ui.asStateFlow()

    val _cabecera = MutableStateFlow(CatalogHeader())
    val cabecera: kotlinx.coroutines.flow.StateFlow<CatalogHeader> = _cabecera.asStateFlow()

    /** El item enfocado, o null si aún no está materializado. */
    fun enfocado(): CatalogItem? {
        val st = _ui.value
        // Null when ids is empty, index is out of range, or the item is not yet in items.
        return st.items[st.ids.getOrNull(st.index)]
    }

    fun iniciar(filter: String, pestana: String, fila: String, titulo: String) {
        // Only the first call runs; later calls are ignored even with other arguments.
        if (iniciado) return
        iniciado = true
        esSerie = filter == "series"
        _ui.update {
            it.copy(
                titulo = titulo,
                seccion = if (esSerie) "SERIES" else "CINE",
                fromRecent = fila == "recientes",
            )
        }
        // The grid stays in loading until enumeration on Dispatchers.Default finishes.
        viewModelScope.launch(Dispatchers.Default) {
            entradas = indice.enumerate(esSerie, pestana, fila)
            val orden = _ui.value.orden
            _ui.update {
                it.copy(
                    ids = orden.filter(entradas),
                    index = 0,
                    loading = false,
                )
            }
            cargarCerca(0)
            enfocar()
        }
    }

    /** Switch de orden: re-ordena las entradas en memoria y vuelve al inicio. */
    fun ordenar(orden: CatalogFilter) {
        // Same order: no telemetry, and index and focus stay put.
        if (orden == _ui.value.orden) return
        // A telemetry failure must not block the reorder.
        runCatching {
            Telemetry.logAction(
                "catalogo:vertodos:${orden.name.lowercase()}",
            )
        }
        _ui.update {
            it.copy(
                orden = orden,
                ids = orden.filter(entradas),
                index = 0,
            )
        }
        cargarCerca(0)
        enfocar()
    }

    /**
     * Mueve el foco por la grilla. Devuelve false solo al intentar subir
     * desde la primera fila; en los demás bordes el foco se queda en su lugar.
     */
    fun mover(tecla: NavigationKey): Boolean {
        val st = _ui.value
        var destino = st.index
        val total = st.ids.size
        // With an empty grid every key leaves index 0 and returns true.
        if (total <= 0) {
            destino = 0
        } else {
            when (tecla) {
                NavigationKey.DERECHA -> destino = minOf(destino + 1, total - 1)
                NavigationKey.IZQUIERDA -> destino = maxOf(destino - 1, 0)
                NavigationKey.ABAJO -> {
                    val siguiente = destino + 9
                    if (siguiente < total) {
                        destino = siguiente
                    } else if (destino / 9 < (total - 1) / 9) {
                        // Última fila incompleta: salta al último item.
                        destino = total - 1
                    }
                }
                NavigationKey.ARRIBA -> {
                    destino -= 9
                    // Up from the first row returns false and leaves index unchanged.
                    if (destino < 0) destino = -1
                }
            }
        }
        if (destino == -1) return false
        _ui.update { it.copy(index = destino) }
        cargarCerca(destino) // siguiente ventana en background
        enfocar()
        return true
    }

    /**
     * Materializa en background los items faltantes de la fila del índice y
     * las dos siguientes (27 celdas), en una sola carga.
     */
    fun cargarCerca(index: Int) {
        val st = _ui.value
        // Rounds down to the start of the row; index 13 gives 9, covering ids 9 to 35.
        val desde = index / 9 * 9
        val faltan = st.ids.drop(desde).take(9 * 3).filter { it !in st.items }
        // No launch when all 27 cells are already materialized.
        if (faltan.isEmpty()) return
        viewModelScope.launch(Dispatchers.Default) {
            val fichas = indice.getEntriesByIds(esSerie, faltan)
            _ui.update { it.copy(items = it.items + fichas.associateBy { ficha -> ficha.id }) }
            // The focused card may have been one of the missing ones.
            enfocar()
        }
    }

    /** Carga el detalle de cabecera de la celda enfocada si cambió. */
    @Synchronized
    fun enfocar() {
        val item = enfocado() ?: return
        // Same id means the header is already shown or loading.
        if (_cabecera.value.ficha?.id == item.id) return
        // The header shows the bare item at once, then the headerFor result replaces it.
        _cabecera.value = CatalogHeader(ficha = item)
        detalleJob?.cancel() // swipes rápidos: solo la celda final trae detalle
        detalleJob = viewModelScope.launch {
            _cabecera.value = indice.headerFor(item)
        }
    }

    /** Carga de detalle en curso; se cancela al cambiar el foco. */
    private var detalleJob: kotlinx.coroutines.Job? = null
}
