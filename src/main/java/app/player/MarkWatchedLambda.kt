package app.player

import android.util.Log
import com.dorvivik.core.network.cache.WatchHistoryEntity
import com.dorvivik.feature.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope

/** Marca el contenido como visto en el historial y borra sus entradas ocultas
 *  de la lista de seguir viendo. */
internal suspend fun CoroutineScope.markWatched(
    model: PlayerViewModel,
    state: PlayerUiState,
    season: Int,
    episode: Int,
    position: Int,
    durationMs: Long
) {
    try {
        model.watchHistoryDao.upsert(
            WatchHistoryEntity(
                contentId = state.contentId,
                contentType = state.contentType,
                seasonNumber = season,
                episodeNumber = episode,
                episodeId = position,
                title = state.title,
                // Posición igual a la duración (mínimo 1) para que cuente
                // como visto del todo.
                positionMs = if (durationMs >= 1) durationMs else 1,
                durationMs = durationMs,
                completed = true
            )
        )
        // Hidden continue-list entries are removed only after the upsert succeeds. If the upsert
        // throws, they stay.
        model.continueListDao.deleteHiddenByContent(
            state.contentId.toString(),
            state.contentType
        )
    } catch (e: Throwable) {
        // Any failure in either step is swallowed, and only the exception class name is logged.
        Log.w("ETV_PLAYER", "no se pudo marcar visto: ${e.javaClass.simpleName}")
    }
}
