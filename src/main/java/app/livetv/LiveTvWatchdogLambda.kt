/*
 * Runs one of several endless background jobs for a LiveTvViewModel, chosen by kind when the
 * instance is invoked. Kinds 0 to 3 and 5 forward a settings, gate or UI-state flow into a
 * LiveTvStateEmitter tagged with an index. Kind 4 reloads the guide on a timer, kind 6 checks the
 * ExoPlayer position every 3 s, and any other kind checks decoded-frame counts every second. Both
 * watchdogs keep their counters in fields of the view model and its vigilanteDeImagen object, so
 * each tick reads what the previous tick stored and then overwrites it. The delay loops run until
 * their coroutine is cancelled.
 */
package app.livetv

import android.os.SystemClock
import android.util.Log
import app.classification.SharedFlows
import app.flow.MappedFlow
import app.vpn.Abandoned
import app.vpn.Cap
import app.vpn.ForecastScreens
import app.vpn.Idle
import app.vpn.Recovered
import app.vpn.Retry
import com.dorvivik.feature.epg.LiveTvViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

/**
 * Background jobs of [LiveTvViewModel]; [kind] selects which one runs.
 */
class LiveTvWatchdogLambda(
    val kind: Int,
    val viewModel: LiveTvViewModel,
) {
    /**
     * Suspends for as long as the chosen job runs. A second call starts another copy that reads
     * and writes the same view-model fields.
     */
    suspend operator fun invoke() {
        when (kind) {
            0 -> viewModel.userSettings.liveBufferProfile
                .collect(LiveTvStateEmitter(viewModel, 0))

            1 -> viewModel.userSettings.superBannerMs
                .collect(LiveTvStateEmitter(viewModel, 1))

            // Kinds 0, 1 and 2 pass emitter indices that match their kind. Kind 5 below passes
            // index 4, so index and kind differ from there on.
            2 -> viewModel.vpnPlaybackGate.flag.collect(LiveTvStateEmitter(viewModel, 2))

            3 -> {
                val collector = LiveTvStateEmitter(viewModel, 3)
                // drop(1) skips the first value the shared flow emits, so the emitter reacts only
                // to values that come after it.
                SharedFlows.sharedZeroFlow.drop(1).collect(collector)
            }

            // Re-reads the guide every 15 minutes.
            4 -> while (true) {
                // 900000 ms is 15 minutes.
                delay(900000L)
                viewModel.releerLaGuia("reloj")
            }

            // distinctUntilChanged lets through only mapped values that differ from the previous
            // one.
            5 -> MappedFlow(viewModel._uiState, 8)
                .distinctUntilChanged()
                .collect(LiveTvStateEmitter(viewModel, 4))

            // Position watchdog: re-requests the stream when the ExoPlayer position stops moving.
            6 -> while (true) {
                delay(3000L)
                val player = viewModel.exoPlayer
                if (player != null) {
                    val currentPosition = player.currentPosition
                    val playing = player.isPlaying
                    val playbackState = player.playbackState
                    // Stall counting applies only while the player reports state 3 (ExoPlayer's
                    // STATE_READY), isPlaying is true and the stream has already played once.
                    if (playing && playbackState == 3 && viewModel.hasPlayedSuccessfully) {
                        // A negative lastKnownPosition means there is no earlier reading, so no
                        // comparison is made.
                        if (viewModel.lastKnownPosition >= 0L && currentPosition == viewModel.lastKnownPosition) {
                            viewModel.stalePositionCount = viewModel.stalePositionCount + 1
                            viewModel.avanceSeguidoMs = 0L
                            // A stale tick breaks the run of advances, so the advance streak and
                            // the media-clock baseline are both cleared.
                            viewModel.motor.mediaClockBaselineId = null
                            Log.w(
                                "Watchdog",
                                "Stale position #" +
                                        viewModel.stalePositionCount +
                                        " (pos stuck at " +
                                        currentPosition +
                                        "ms)"
                            )
                            // Ticks are 3 s apart, so three equal readings span about 9 s. If data
                            // arrived within the last 10 s, the count is held at 2 and the next
                            // equal reading checks again instead of re-requesting.
                            if (viewModel.stalePositionCount >= 3 && viewModel.msSinDatos() < 10000L) {
                                viewModel.stalePositionCount = 2
                            } else if (viewModel.stalePositionCount >= 3) {
                                Log.e("Watchdog", "POSITION WATCHDOG TRIGGERED — stream frozen 9s")
                                viewModel.stalePositionCount = 0
                                // The counter is reset before re-requesting, so the next request
                                // needs another three stale ticks.
                                viewModel.volverAPedir("posicion")
                            }
                        } else {
                            viewModel.stalePositionCount = 0
                            if (viewModel.lastKnownPosition >= 0L && currentPosition > viewModel.lastKnownPosition) {
                                // Each advancing tick adds one 3 s period. Ten ticks in a row
                                // reach 30000 and set imagenDesdeElUltimoCorte.
                                viewModel.avanceSeguidoMs = viewModel.avanceSeguidoMs + 3000L
                                viewModel.motor.markAdvance(SystemClock.elapsedRealtime())
                                if (viewModel.avanceSeguidoMs >= 30000L) {
                                    viewModel.imagenDesdeElUltimoCorte = true
                                }
                            }
                        }
                    } else if (playbackState == 4) {
                        // State 4 is ENDED. The stream is requested again only when no reopening
                        // job is active.
                        val job = viewModel.reaperturaJob
                        if (job == null || !job.isActive) {
                            Log.w("Watchdog", "Position watchdog: ENDED detected — se vuelve a pedir")
                            viewModel.volverAPedir("fin")
                        } else {
                            viewModel.stalePositionCount = 0
                        }
                    } else {
                        viewModel.stalePositionCount = 0
                    }
                    // Updated on every tick that has a player, whatever the state, so the next
                    // comparison uses this tick's position.
                    viewModel.lastKnownPosition = currentPosition
                    viewModel.apuntarColchonSiToca(player)
                }
            }

            // Image watchdog: rebuilds the player when decoded frames stop advancing.
            else -> while (true) {
                delay(1000L)
                val vlc = viewModel.vlc
                val job = viewModel.reaperturaJob
                // The freeze timer may fire only when there is no player error and no reopening
                // job is running.
                var shouldShowImage = viewModel._uiState.value.playerErrorKind == null &&
                        (job == null || !job.isActive)
                val frames: Long?
                if (vlc != null) {
                    // Any exception while reading libVLC stats gives a null frame count. The media
                    // reference is released in finally even if reading stats fails.
                    frames = runCatching {
                        val mediaPlayer = vlc.mediaPlayer
                        if (mediaPlayer != null) {
                            val media = mediaPlayer.media
                            if (media != null) {
                                try {
                                    media.stats?.displayedPictures?.toLong()
                                } finally {
                                    media.release()
                                }
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    }.getOrNull()
                } else {
                    // With neither engine present, the tick is skipped and the watchdog state is
                    // left as it is.
                    val player = viewModel.exoPlayer ?: continue
                    frames = player.videoDecoderCounters?.renderedOutputBufferCount?.toLong()
                    val playbackState = player.playbackState
                    shouldShowImage = shouldShowImage && player.playWhenReady &&
                            (playbackState == 3 || playbackState == 2 && !viewModel.vigilanteDeImagen.armed)
                }

                val watchdog = viewModel.vigilanteDeImagen
                val now = SystemClock.elapsedRealtime()
                val retryTimes = watchdog.waiters
                val previousFrames = watchdog.stallStartMs
                // stallStartMs holds the previous tick's frame count, not a time, and is replaced
                // before the comparison result is used.
                watchdog.stallStartMs = frames
                // Recovery needs two non-null counts with a strict increase. A null count on
                // either tick counts as no advance.
                val result = if (frames != null && previousFrames != null && frames > previousFrames) {
                    watchdog.armed = true
                    watchdog.elapsedMs = now
                    val lastAdvance = watchdog.lastEventMs
                    watchdog.lastEventMs = now
                    val retries = watchdog.retryCount
                    if (retries > 0) {
                        watchdog.retryCount = 0
                        watchdog.recovering = false
                        // Example: the last advance was at 50000 ms and frames move again at 58000
                        // ms after 2 retries, giving Recovered(8000, 2).
                        Recovered(if (lastAdvance != null) now - lastAdvance else 0L, retries)
                    } else {
                        Idle.INSTANCE
                    }
                } else if (shouldShowImage) {
                    val frozenMs = now - watchdog.elapsedMs
                    // Once frames have advanced (armed), 4 s without movement triggers a retry.
                    // Before any advance, the limit is 12 s.
                    if (frozenMs >= (if (watchdog.armed) 4000L else 12000L)) {
                        // Only retries from the last 10 minutes count towards the cap.
                        while (!retryTimes.isEmpty() && now - retryTimes.first() > 600000L) {
                            retryTimes.removeFirst()
                        }
                        // At most 6 retries in any 10-minute window. A seventh stall yields Cap
                        // once, and recovering then suppresses further Caps until a frame advance
                        // clears it.
                        if (retryTimes.size < 6) {
                            retryTimes.addLast(now)
                            val attempt = ++watchdog.retryCount
                            val reason =
                                if (watchdog.armed) ForecastScreens.IMAGEN_QUIETA else ForecastScreens.SIN_PRIMERA_IMAGEN
                            // Clearing the count and timer makes the next retry wait a full 12 s,
                            // because armed is now false.
                            watchdog.stallStartMs = null
                            watchdog.armed = false
                            watchdog.elapsedMs = now
                            Retry(reason, frozenMs, attempt)
                        } else if (!watchdog.recovering) {
                            watchdog.recovering = true
                            Cap(frozenMs, watchdog.retryCount)
                        } else {
                            Idle.INSTANCE
                        }
                    } else {
                        Idle.INSTANCE
                    }
                } else {
                    // While no image is expected, the timer keeps restarting, so frozenMs counts
                    // only time when the image should be moving.
                    watchdog.elapsedMs = now
                    Idle.INSTANCE
                }

                when (result) {
                    Idle.INSTANCE -> {}
                    is Retry -> {
                        val attempt = result.attempt
                        val reason = result.reason
                        viewModel.motivoDelUltimoRehecho = reason.label
                        val frozenMs = result.quietMs
                        val engine = if (viewModel.vlc != null) "libVLC" else "ExoPlayer"
                        Log.w(
                            "ETV_LIVE",
                            "Imagen quieta sin error ($reason, $frozenMs ms, intento $attempt) \u2192 el reproductor entero de nuevo ($engine)",
                        )
                        // Only the first attempt of a streak records a cut, because retryCount
                        // returns to 0 only on recovery.
                        if (attempt == 1) {
                            viewModel.anotarCorteSiSeVeia()
                        }
                        // Keeps the earliest reopening start when retries follow one another.
                        if (viewModel.reaperturaDesdeMs == null) {
                            viewModel.reaperturaDesdeMs = SystemClock.elapsedRealtime()
                        }
                        if (viewModel.vlc != null) {
                            viewModel.arrancarVlc()
                        } else {
                            viewModel.rehacerReproductor(viewModel.vetadosDelReproductor)
                        }
                        val imageWatchdog = viewModel.vigilanteDeImagen
                        // The timer is reset again after the rebuild, so the wait for the next
                        // retry starts from the time the rebuild call returns.
                        val resetAt = SystemClock.elapsedRealtime()
                        imageWatchdog.stallStartMs = null
                        imageWatchdog.armed = false
                        imageWatchdog.elapsedMs = resetAt
                    }
                    is Recovered -> {
                        val frozenMs = result.elapsedMs
                        val retries = result.attempts
                        Log.w("ETV_LIVE", "Vuelve la imagen tras $retries rehechos ($frozenMs ms quieta)")
                        viewModel.contarCongelacionSinError(frozenMs, retries, "recuperada")
                    }
                    is Cap -> {
                        val retries = result.attempts
                        Log.w("ETV_LIVE", "Imagen quieta: tope de rehechos ($retries); lo lleva el motor de siempre")
                        // Cap reports the freeze to the view model but does not rebuild the
                        // player.
                        viewModel.contarCongelacionSinError(result.quietMs, retries, "tope")
                    }
                    is Abandoned -> {}
                }
            }
        }
    }
}
