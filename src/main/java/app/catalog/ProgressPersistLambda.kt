/*
 * Runs one of two suspend tasks, chosen by kind: 0 from the CatalogViewModel constructor, 1 from
 * the PlayerViewModel one. The catalog task reads CatalogState.counterFlow and then runs a
 * BackgroundTaskLambda through ConcurrencyGate. It then stores the earlier counter value in
 * versionPintada, logs the elapsed time, sends telemetry, and finally loads nearby rows and
 * refocuses. The player task passes the saved state's content fields, startVersion and startTime
 * to persistirProgreso. Both tasks rethrow cancellation and log any other exception without
 * rethrowing it.
 */
package app.catalog

import android.util.Log
import app.classification.CatalogState
import app.classification.ConcurrencyGate
import app.player.PlayerUiState
import app.telemetry.Telemetry
import com.dorvivik.app.BackgroundTaskLambda
import com.dorvivik.feature.catalog.CatalogViewModel
import com.dorvivik.feature.player.PlayerViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

class ProgressPersistLambda(
    val catalogViewModel: CatalogViewModel?,
    private val playerViewModel: PlayerViewModel?,
    private val state: PlayerUiState?,
    private val startVersion: Long,
    private val startTime: Long,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {
    constructor(catalogViewModel: CatalogViewModel) : this(
        catalogViewModel = catalogViewModel,
        playerViewModel = null,
        state = null,
        startVersion = 0L,
        startTime = 0L,
        kind = 0
    )

    constructor(
        playerViewModel: PlayerViewModel,
        state: PlayerUiState,
        startVersion: Long,
        startTime: Long
    ) : this(
        catalogViewModel = null,
        playerViewModel = playerViewModel,
        state = state,
        startVersion = startVersion,
        startTime = startTime,
        kind = 1
    )

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Any kind other than 0 takes the player path. The fields the other mode leaves null make
        // the `!!` below succeed only with the matching constructor.
        when (kind) {
            0 -> invokeCatalog()
            else -> invokePlayer()
        }
    }

    private suspend fun invokeCatalog() {
        // Read before the gated work, so if the counter moves on meanwhile, versionPintada keeps
        // the older value.
        val version = CatalogState.counterFlow.value
        try {
            // The measured time includes any wait inside ConcurrencyGate, not just the task
            // itself.
            val start = System.currentTimeMillis()
            ConcurrencyGate.execute(BackgroundTaskLambda(catalogViewModel!!, null, 2))
            catalogViewModel.versionPintada = version
            Log.w("CatalogVM", "al día sin saltos en ${(System.currentTimeMillis() - start)} ms (${CatalogState.lastTag})")

            // A telemetry failure is swallowed here, so the row loading and refocus below still
            // run.
            runCatching {
                val actionName = if (catalogViewModel.esSerie) "series:al_dia" else "cine:al_dia"
                Telemetry.logAction(actionName)
            }

            // Loads around the current row as it is at this moment, after the background task has
            // finished.
            catalogViewModel.cargarFichasCerca(catalogViewModel._uiState.value.currentRow)
            catalogViewModel.enfocarActual()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("CatalogVM", "al día: ${e.javaClass.simpleName}")
        }
    }

    private suspend fun invokePlayer() {
        // Exceptions from persisting, other than cancellation, are logged here and not rethrown.
        try {
            // startVersion and startTime are passed through unchanged, together with the id, type
            // and title from the captured state.
            val success = playerViewModel!!.persistirProgreso(
                state!!.contentId,
                state.contentType,
                state.title,
                startVersion,
                startTime
            )
            val episodeId = playerViewModel.episodeId
            val seconds = startVersion / 1000
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val message = e.message
            Log.w("PlayerVM", "persistir progreso: ${e.javaClass.simpleName}: $message")
        }
    }
}
