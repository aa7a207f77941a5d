package app.player

import android.util.Log
import app.vpn.ErrorKind
import com.dorvivik.core.network.cache.RetiradoDelCatalogo
import com.dorvivik.feature.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/** Pregunta al catálogo si el contenido sigue en él; si está retirado y el
 *  reproductor aún no ha arrancado con este mismo contenido, pasa a error de
 *  no encontrado y lo quita. */
internal suspend fun CoroutineScope.catalogCheck(
    model: PlayerViewModel,
    fromRetry: Boolean,
    state: PlayerUiState,
    lastEpisode: Int?,
    title: String
) {
    val contentId = state.contentId
    val contentType = state.contentType
    val episode = lastEpisode
    val veredicto = model.retirado.preguntar(
        fromRetry, contentId, episode
    )
    Log.w("ETV_PLAYER", "¿Sigue en el catálogo? ($title): $veredicto")
    // Anything other than a "no" verdict leaves playback untouched.
    if (!RetiradoDelCatalogo.esNo(veredicto)) return
    val now = model._uiState.value
    // State is re-read after the suspending query. Nothing is done if playback began, the catalog
    // is being observed, or another content was opened meanwhile.
    if (model.hasStartedPlaying || now.yaNoDisponible ||
        now.contentId != contentId ||
        now.contentType != contentType
    ) return
    // The start deadline and reopen job are cancelled before the error state is published.
    model.plazoDeArranque?.cancel()
    model.reaperturaJob?.cancel()
    model.reaperturaDesdeMs = null
    model._uiState.update {
        it.copy(
            state = PlaybackState.ERROR,
            errorKind = ErrorKind.NOT_FOUND,
            yaNoDisponible = true,
        )
    }
    try {
        model.retirado.quitar(
            fromRetry, contentId, veredicto
        )
    } catch (e: Throwable) {
        // Un fallo al quitarlo se ignora.
    }
    // Set even when the removal failed.
    model.retiroAlgo = true
}
