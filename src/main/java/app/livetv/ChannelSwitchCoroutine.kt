/*
 * Fetches a TMDB logo and backdrop for a pending home request once startup is released, and caches
 * the pair under the key. If the images changed the request, it waits for them and then applies
 * the result.
 */
package app.livetv

import android.util.Log
import app.home.images.HomeImages
import app.home.state.HomeTmdbRequest
import app.home.state.HomeUiState
import app.startup.StartupGate
import com.dorvivik.feature.home.HomeViewModel
import kotlinx.coroutines.CancellationException

suspend fun cargarTmdbDelInicio(
    aqui: HomeViewModel,
    tmdbPendiente: HomeTmdbRequest,
    clave: String,
    estadoCanal: HomeUiState,
    fijarUltimoClic: (String) -> Unit,
    repararYActualizar: (HomeTmdbRequest, String) -> Unit
) {
    try {
        // Suspends until the startup gate opens. Cancellation here still reaches the finally
        // block.
        StartupGate.await()
        val (logoIni, fondoIni) = aqui.logoYFondoDe(tmdbPendiente)
        // The pair is cached before the comparison, so it is recorded even when nothing changes.
        aqui.tmdbDelInicio[clave] = logoIni to fondoIni
        val conTmdb = HomeImages.conImagenes(tmdbPendiente, logoIni, fondoIni)
        // The check uses equality: if adding the images gives an equal request, nothing is waited
        // for or applied.
        if (conTmdb != tmdbPendiente) {
            aqui.esperarImagenes(conTmdb, estadoCanal)
            // Local helper of HomeViewModel.completar
            HomeViewModel.`completar$ponerSiSigue`(
                aqui, fijarUltimoClic, HomeImages, tmdbPendiente, repararYActualizar, logoIni, fondoIni
            )
        }
    } catch (e: CancellationException) {
        // Rethrown so cancellation is not swallowed by the generic catch below.
        throw e
    } catch (e: Exception) {
        Log.w("HomeVM", "inicio sin TMDB: ${e.javaClass.simpleName}")
    } finally {
        // Runs on success, failure and cancellation, so the key never stays marked as pending.
        aqui.pidiendoTmdb.remove(clave)
    }
}
