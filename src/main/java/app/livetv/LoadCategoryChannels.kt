package app.livetv

import app.telemetry.Telemetry
import com.dorvivik.core.model.UpstreamLiveStream
import com.dorvivik.feature.epg.LiveTvViewModel

/**
 * Los canales de una categoría: primero los de la caché y, si no hay ninguno, los del
 * proveedor. Si el proveedor no contesta, lo anota en `falloAlLeerLaCategoria` y en
 * `ultimoFalloDeLista` y devuelve una lista vacía.
 */
class LoadCategoryChannels internal constructor(private val viewModel: LiveTvViewModel, private val category: CategoriaDelDirecto) {
    suspend operator fun invoke(): List<UpstreamLiveStream> {
        if (category.esRecientes) return loadRecent()
        val delCaché = viewModel.cacheDao.getLiveStreamsByCategory(category.id)
        // The failure flag is cleared before the cache check, so a cache hit also clears an
        // earlier provider failure.
        viewModel.falloAlLeerLaCategoria = false
        if (delCaché.isNotEmpty()) return delCaché.map { LiveTvViewModel.canalDe(it) }
        return try {
            viewModel.upstreamRepository.getLiveStreams(category.id)
        } catch (error: Exception) {
            viewModel.ultimoFalloDeLista = "canales: ${error::class.java.simpleName}"
            android.util.Log.w("LiveTvVM", "canales de una categoría: el proveedor no contestó (${error::class.java.simpleName})")
            Telemetry.logError("livetv.canales", error::class.java.simpleName)
            // The caller gets an empty list either way; only this flag tells a failure from an
            // empty category.
            viewModel.falloAlLeerLaCategoria = true
            emptyList()
        }
    }

    /** Los canales del historial, leídos de la caché; los de categorías adultas se quedan
     *  fuera. */
    private suspend fun loadRecent(): List<UpstreamLiveStream> {
        // An id whose lookup throws is dropped, and the rest of the history still loads.
        val recuerdos = viewModel.historial.mapNotNull { id ->
            runCatching { viewModel.cacheDao.getLiveStreamById(id.toInt()) }.getOrNull()
        }
        return recuerdos
            .filter { it.categoryId !in viewModel.categoriasAdultas }
            .map { LiveTvViewModel.canalDe(it) }
    }
}
