package app.player

import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.telemetry.Telemetry
import app.ui4.PendingResultGate
import com.dorvivik.feature.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Reads the resume point from watch history and the catalog metadata, then starts playback
 *  with the engine remembered for the title or with ExoPlayer. */
internal suspend fun CoroutineScope.loadPlaybackResume(
    itemId: Int, contentType: String, episodeId: Int,
    viewModel: PlayerViewModel,
    resumeMode: String, streamUrl: String
) {
    // Resume point from watch history
    if (itemId > 0 && contentType != "live") {
        try {
            val wh =
                if (contentType == "series" && episodeId > 0)
                    viewModel.watchHistoryDao.getEpisodeProgress(itemId, episodeId)
                else viewModel.watchHistoryDao.getVodProgress(itemId)
            val pos = wh?.positionMs ?: 0L
            val dur = wh?.durationMs ?: 0L
            val comp = wh?.completed ?: false
            // Start from the saved position
            if (pos > 0) viewModel._uiState.update { it.copy(positionMs = pos) }
            // Apply resume mode: "principio" → ignore position, "continuar" → ignore if completed
            if (resumeMode == "principio") {
                // Runs after the saved position is applied, so "principio" always overrides it and
                // playback starts at 0.
                viewModel._uiState.update { it.copy(positionMs = 0L) }
            }
            if (resumeMode == "continuar" && comp) {
                // A finished title resumed with "continuar" restarts from 0 instead of at its end.
                viewModel._uiState.update { it.copy(positionMs = 0L) }
            }
            // No resume mode chosen → offer to resume
            val shouldAsk = resumeMode.isBlank() && (pos > 0 || comp)
            // The offer appears only when no mode was chosen and there is a position or a
            // completed flag. With no history row both are false, so there is no prompt.
            if (shouldAsk) {
                viewModel.dialogoDesdeMs = SystemClock.elapsedRealtime()
                viewModel._uiState.update {
                    it.copy(
                        showResumeDialog = true,
                        resumePositionMs = pos,
                        resumeDurationMs = dur,
                        resumeCompleted = comp,
                        resumeWatchedAt = wh?.lastWatchedAt ?: 0L
                    )
                }
            }
        } catch (e: Exception) {
            // On failure startPositionMs keeps its earlier value and playback still proceeds.
            Log.w("ETV_PLAYER", "no se pudo leer el punto de reanudación: ${e::class.java.simpleName}")
            Telemetry.logError("player.resume", e::class.java.simpleName)
        }
    }
    // ── Load VOD/Series metadata ──────────────────────────────────────────────
    // Load rating/year/genre/cast from the catalog cache.
    if (itemId > 0 && contentType != "live") {
        try {
            if (contentType == "series") {
                val series = viewModel.catalogDao.getSeries(itemId)
                series?.let { s ->
                    viewModel.fromCatalog = true
                    val ratingStr = PlayerNotices.formatScore(s.rating, s.rating5Based)
                    viewModel._uiState.update {
                        // The trailing year is stripped from the name, so "Show (2019)" becomes
                        // "Show".
                        it.copy(
                            serieTitulo = s.name.replace(Regex("""\s*\(\d{4}\)\s*$"""), "").trim(),
                            rating = ratingStr,
                            year = s.releaseDate?.take(4) ?: "",
                            genre = s.genre ?: "",
                            plot = s.plot ?: "",
                            cast = s.tmdbCast ?: s.cast ?: "",
                            director = s.tmdbDirector ?: s.director ?: "",
                            logoUrl = s.tmdbLogoUrl ?: ""
                        )
                    }
                    viewModel.cargarEpisodioYSiguiente(s)
                }
            } else {
                val vod = viewModel.catalogDao.getVod(itemId)
                vod?.let {
                    viewModel.fromCatalog = true
                    // "2019-05-01" gives "2019". A shorter string is kept whole.
                    val year = it.releaseDate?.take(4) ?: ""
                    val ratingStr = PlayerNotices.formatScore(it.rating, it.rating5Based)
                    viewModel._uiState.update { state ->
                        state.copy(
                            year = year,
                            rating = ratingStr,
                            genre = it.genre ?: "",
                            plot = it.plot ?: "",
                            cast = it.cast ?: "",
                            director = it.director ?: ""
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // metadata is left as it was
        }
    }
    // Enrich the metadata via TMDB in the background (not for live streams).
    if (itemId > 0 && contentType != "live")
        // Launched in viewModelScope and not awaited, so playback setup does not wait for TMDB.
        viewModel.viewModelScope.launch {
            PlayerTmdbEnrichment(contentType, viewModel, itemId).enrich()
        }
    // ── Per-title preferred engine ────────────────────────────────────────────
    // If this title already needed libVLC before, skip ExoPlayer and start with
    // the remembered engine + decoding mode.
    if (itemId <= 0 || contentType == "live") {
        // no per-title engine memory here — start with ExoPlayer
        viewModel.marcarUrlEntregada()
        // Live streams and titles without an id never consult the stored engine preference.
        viewModel.initExoPlayer(streamUrl)
        return
    }
    val pref = runCatching {
        // The key uses viewModel.episodeId, not the episodeId parameter. A failed lookup counts as
        // no preference and falls through to ExoPlayer.
        viewModel.catalogDao.getPlaybackEnginePref(itemId, contentType, viewModel.episodeId, 0L)
    }.getOrNull()
    if (pref != null) {
        Log.w("ETV_PLAYER", "Este título ya necesitó libVLC → arranco directo con él (porSoftware=${pref.forceSoftwareDecoding})")
        viewModel.fallbackAlreadyTried = true
        viewModel.porFormatoAlRespaldo = true
        viewModel.pendingFallbackForceSoftware = pref.forceSoftwareDecoding
        viewModel.marcarUrlEntregada()
        // Read after the resume steps above, so it holds the resolved start position, such as 0
        // under "principio".
        val resumeAt = viewModel._uiState.value.positionMs
        // Without a surface, the start position is stored and fallbackActivo is set rather than
        // starting now.
        if (viewModel.fallbackSurface != null) viewModel.startFallback(resumeAt, pref.forceSoftwareDecoding)
        else { viewModel.pendingFallbackStartMs = resumeAt; viewModel._uiState.update { it.copy(usingFallbackPlayer = true) } }
    } else {
        // Nothing remembered → start with ExoPlayer.
        viewModel.marcarUrlEntregada()
        viewModel.initExoPlayer(streamUrl)
    }
}

/** Polls up to 20 times, 40 ms apart, until the entry of [bookingId] at the index held by [mutex]
 *  reports a pending result; then sets [hasResult]. */
internal suspend fun pollPendingResult(
    hasResult: MutableState<Boolean>, bookingId: List<PendingResultGate>, mutex: MutableIntState
) {
    if (hasResult.value) return
    // At most 20 × 40 ms, about 800 ms, before giving up without setting hasResult.
    for (i in 0 until 20) {
        // The index is re-read on each pass. An out-of-range index counts as no result yet.
        val r = bookingId.getOrNull(mutex.intValue)
        if (r != null && r.hasPendingResult()) { hasResult.value = true; return }
        delay(40)
    }
}
