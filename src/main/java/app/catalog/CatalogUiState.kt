package app.catalog

import catalogo.Pestana
import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso

/**
 * Screen state for the catalog; menuDeFicha and objetivoDelAviso may be null.
 */
data class CatalogUiState(
    val loading: Boolean,
    val filter: String,
    val pestanas: List<Pestana>,
    val pestana: Pestana,
    val filas: List<CatalogRow>,
    val currentRow: Int,
    val memoria: RowMemory,
    val menuDeFicha: CoverMenu?,
    val objetivoDelAviso: ObjetivoDeAviso?,
    val actualizandoCatalogo: Boolean
)
