package app.catalog

import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso

/**
 * Screen state for the catalog; menu and avisar may be null.
 */
data class CatalogUiState(
    val loading: Boolean,
    val filter: String,
    val pestanas: List<Subscription>,
    val pestana: Subscription,
    val filas: List<FilaDeCatalogo>,
    val filaActual: Int,
    val memoria: RowMemory,
    val menu: CoverMenu?,
    val avisar: ObjetivoDeAviso?,
    val actualizandoCatalogo: Boolean
)
