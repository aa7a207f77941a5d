/*
 * Loads the home screen at startup. It first opens an upstream session when credentials are
 * configured, then rebuilds the live, VOD and series category lists from the cache along with each
 * list's excluded ids. After that it publishes up to 15 most-watched channels to the UI state and
 * records telemetry for the "home_pintado" phase and, when available, for the time since process
 * start. Program loading starts afterwards on the IO dispatcher, so it does not delay painting the
 * home.
 */
package app.home.state

import android.os.Process
import android.os.SystemClock
import android.util.Log
import app.telemetry.Telemetry
import app.telemetry.UpdateTracker
import app.searchhistory.AdultContentFilter
import com.dorvivik.core.model.UpstreamCategory
import com.dorvivik.core.model.UpstreamCredentials
import com.dorvivik.feature.home.HomeViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

suspend fun CoroutineScope.loadHomeStartup(
    viewModel: HomeViewModel,
) {
    Telemetry.startPhase("home_pintado")
    val inicio = System.currentTimeMillis()
    // Starts as "fallo", so any exit before the success path is reported as a failure.
    var resultado = "fallo"
    var canales = 0
    // Marks that the success path has already ended the phase, so the finally block does not end
    // it again.
    var registrado = false
    viewModel._uiState.update { estado -> estado.copy(loading = true, error = null) }
    try {
        // The session is only ensured when a config is returned; null parts become empty strings.
        viewModel.credentialsProvider.loadUpstreamConfig()?.let { config ->
            viewModel.upstreamRepository.ensureSession(
                UpstreamCredentials(
                    config.first.orEmpty(),
                    config.second.orEmpty(),
                    config.third.orEmpty(),
                ),
            )
        }

        // Filtros desde caché.
        viewModel.allLiveCategories = viewModel.cacheDao.getAllLiveCategories()
            .map { categoria -> UpstreamCategory(categoria.categoryId, categoria.name, null) }
        // Must run after the list above is assigned, because the exclusions are computed from it.
        viewModel.excludedLiveCategoryIds = ExclusionRules.excludedIds(viewModel.allLiveCategories)
        viewModel.allVodCategories = viewModel.cacheDao.getAllVodCategories()
            .map { categoria -> UpstreamCategory(categoria.categoryId, categoria.name, null) }
        viewModel.excludedVodCategoryIds = ExclusionRules.excludedIds(viewModel.allVodCategories)
        viewModel.allSeriesCategories = viewModel.cacheDao.getAllSeriesCategories()
            .map { categoria -> UpstreamCategory(categoria.categoryId, categoria.name, null) }
        viewModel.excludedSeriesCategoryIds = ExclusionRules.excludedIds(viewModel.allSeriesCategories)

        // El carrusel del inicio: como mucho los 15 canales más vistos.
        val canales15 = viewModel.getMostWatchedChannels().take(15)
        // Clears the loading flag and shows the channels in a single state update.
        viewModel._uiState.update { estado -> estado.copy(loading = false, liveChannels = canales15) }
        canales = canales15.size
        // For example, 0 channels gives "vacio" and 7 channels give "ok" with a count of 7.
        resultado = if (canales15.isEmpty()) "vacio" else "ok"
        Telemetry.endPhase(System.currentTimeMillis() - inicio, canales, "home_pintado", resultado)
        // Tiempo de arranque medido desde el inicio del proceso.
        val delProceso = UpdateTracker.primary
            .takeElapsed(SystemClock.elapsedRealtime(), Process.getStartElapsedRealtime())
        // A null elapsed value skips the "app_arranque" phase.
        if (delProceso != null) {
            Telemetry.endPhase(delProceso, null, "app_arranque", resultado)
        }
        registrado = true
        // Trabajo en segundo plano que no bloquea el pintado del inicio.
        launch(Dispatchers.IO) { viewModel.cargarProgramas(canales15) }
    } catch (cancelacion: CancellationException) {
        // Rethrown so cancellation is not handled as a load error; the finally block still closes
        // the phase.
        throw cancelacion
    } catch (error: Exception) {
        Log.w("HomeVM", "el inicio no se pudo cargar: ${error::class.java.simpleName}")
        Telemetry.logError("home.carga", error::class.java.simpleName)
        viewModel._uiState.update { actual -> actual.copy(loading = false, error = "No se ha podido cargar el inicio.") }
        viewModel.vigilarElInicio()
    } finally {
        // Si la carga no llegó a registrarse (error o cancelación), el conteo
        // se cierra aquí.
        if (!registrado) {
            // A failure before the count is set reports 0 channels and "fallo".
            Telemetry.endPhase(System.currentTimeMillis() - inicio, canales, "home_pintado", resultado)
        }
    }
}

/** The categories that the home leaves out: the adult ones, by their name. */
internal object ExclusionRules {
    fun excludedIds(categories: List<UpstreamCategory>): Set<String> =
        AdultContentFilter.collectAdultTitles(categories.mapTo(ArrayList()) { it.categoryId to it.categoryName })
}
