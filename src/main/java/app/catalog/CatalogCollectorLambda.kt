package app.catalog

import app.sync.catalogVersion
import com.dorvivik.feature.catalog.CatalogViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

// Tareas de CatalogViewModel según la fase:
//  0 -> sigue la versión del catálogo,
//  1 -> sigue el top del catálogo,
//  2 -> espera a que acabe la comparación del VOD y actualiza el estado.
class CatalogCollectorLambda(private val viewModel: CatalogViewModel, private val phase: Int) {

    suspend fun invoke(scope: CoroutineScope) {
        when (phase) {
            // collect suspends this coroutine for as long as the flow keeps emitting.
            0 -> catalogVersion.collect(CatalogTopCollector(viewModel, 0))
            1 -> viewModel.topDelCatalogo.top.collect(CatalogTopCollector(viewModel, 1))
            else -> {
                // Suspends until comparandoVod emits false.
                viewModel.sincronizador.comparandoVod.first { !it }
                // update retries until the copy is applied atomically.
                viewModel._uiState.update { it.copy(loading = false) }
            }
        }
    }
}
