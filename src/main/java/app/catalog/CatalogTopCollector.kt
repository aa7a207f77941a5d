package app.catalog

import com.dorvivik.core.network.panel.top.TopDelPanel
import com.dorvivik.feature.catalog.CatalogViewModel
import kotlinx.coroutines.flow.FlowCollector

// =============================================================================
//  CatalogTopCollector — collector de CatalogViewModel.
//  Fase 0: reacciona cuando cambia la versión del catálogo.
//  Fase 1: reacciona cuando llega un top; si no encaja con el catálogo pintado,
//  refresca sin saltos.
// =============================================================================

class CatalogTopCollector(private val viewModel: CatalogViewModel, private val phase: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (phase) {
            0 -> {
                // Phase 0 expects Long values; anything else throws ClassCastException.
                val versionNueva = value as Long
                // A negative painted version skips the refresh.
                if (viewModel.versionPintada >= 0L && versionNueva != viewModel.versionPintada) {
                    viewModel.refrescarSinSaltos()
                }
            }
            else -> collectTop(value as TopDelPanel?)
        }
    }
    suspend fun collectTop(topNuevo: TopDelPanel?) {
    // Espera a que termine la carga en curso antes de comparar.
        topNuevo ?: return
        // A null cargaJob means no wait.
        viewModel.cargaJob?.join()
    // El top no corresponde al catálogo pintado → refresca sin saltos.
        if (viewModel.versionPintada >= 0L && !viewModel.conElTop(topNuevo)) { viewModel.refrescarSinSaltos() }
    }
}
