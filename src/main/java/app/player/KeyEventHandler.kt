/*
 * Turns each Compose key event into player actions for a TV-style remote. It first maps Android
 * key codes to a small KeyAction set. It then tries a chain of modal states read from the shared
 * holders (resume dialog, error, info, autoplay, track menu, active seek, controls panel). When no
 * modal branch returns, the default path splits on key down and key up: down handles back, seek
 * keys (rapid speed levels, long-press entry, control focus) and control commands, while up turns
 * a short seek press into a cumulative 10-second jump. seekTimestamp, fastForwardHeld,
 * seekRapidoDir and seekState carry one press across its down and up events, so any edit must keep
 * them cleared and set together.
 */
package app.player

import android.os.SystemClock
import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import app.vpn.ContentKind as ContentType
import app.vpn.ErrorKind
import app.vpn.textsFor
import app.player.FocusTarget as TrackFocus
import app.player.PlayerNotices.isForwardAction
import app.player.PlayerNotices.isSeekAction
import app.player.SeekMath.clampSeek
import app.player.SeekMath.computeStep as rapidStepMs
import app.player.SeekMath.viewFor as rapidViewAtLevel
import app.player.SeekPhase as AlSalirAvance
import app.player.seekAndReset as confirmSeek
import com.dorvivik.feature.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Manejador global de teclas del player. En orden de prioridad:
 *  - Diálogo de reanudar abierto → sólo ATRÁS lo cierra.
 *  - Error activo → ←/→ mueven el foco entre acciones, OK ejecuta la enfocada, ATRÁS cierra el player.
 *  - Info abierto → la tecla no se consume.
 *  - Cuenta atrás de autoplay → ←/→ eligen, OK confirma, ATRÁS cancela.
 *  - Menú de pistas abierto → flechas navegan por audio, subtítulos y formato.
 *  - Búsqueda activa → OK/PLAY/PLAY_PAUSA confirman, ATRÁS cancela.
 *  - Con `controlsVisible` → OK/PLAY/PLAY_PAUSA reproducen, ↑/↓ desplazan, ATRÁS muestra los controles.
 *  - Resto: botones de control, saltos de ±10 s y avance rápido con pulsación larga.
 */
internal class KeyEventHandler(
    val viewModel: PlayerViewModel,
    val notifyErrors: Boolean,
    val onDismiss: () -> Unit,
    val onIncident: (String) -> Unit,
    val autoplayMode: Boolean,
    val retryOnOk: Boolean,
    val incidentOnOk: Boolean,
    val scope: CoroutineScope,
    val listState: LazyListState,
    val circularFocus: Boolean,
    val focusOrder: List<ControlFocus>,
    val keyEventCount: MutableIntState,
    val uiState: State<PlayerUiState>,
    val errorFocus: MutableIntState,
    val infoVisible: MutableState<Boolean>,
    val nextEpisodeCard: MutableState<Boolean>,
    val trackMenuOpen: MutableState<Boolean>,
    val trackFocus: MutableState<TrackFocus>,
    val seekState: MutableState<ViewState?>,
    val seekTimestamp: MutableState<Long?>,
    val fastForwardHeld: MutableState<Boolean>,
    val seekFocus: MutableLongState,
    val controlsVisible: MutableState<Boolean>,
    val preparingFocus: MutableState<Boolean>,
    val readyFocus: MutableState<Boolean>,
    val seekSkipCount: MutableIntState,
    val seekRapidoDir: MutableState<Boolean>,
    val focusedButton: MutableState<ControlFocus>,
    val skipTapCount: MutableIntState,
) : (KeyEvent) -> Boolean {

    /**
     * Returns whether the event was consumed. The modal branches swallow releases too, so a key
     * whose press was consumed never leaks its release; the resume dialog and info branches
     * instead return false for anything they do not handle.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeEvent = keyEvent.nativeKeyEvent
        // Unlisted key codes become OTRA. Modal branches still consume OTRA, but the default path
        // reports it as unconsumed so the system can handle it.
        val action = when (nativeEvent.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_UP -> KeyAction.ARRIBA
            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> KeyAction.ABAJO
            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> KeyAction.IZQUIERDA
            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> KeyAction.DERECHA
            AndroidKeyEvent.KEYCODE_ENTER, AndroidKeyEvent.KEYCODE_DPAD_CENTER,
            AndroidKeyEvent.KEYCODE_NUMPAD_ENTER -> KeyAction.OK
            AndroidKeyEvent.KEYCODE_HEADSETHOOK, AndroidKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> KeyAction.PLAY_PAUSA
            AndroidKeyEvent.KEYCODE_MEDIA_REWIND -> KeyAction.RETROCESO
            AndroidKeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> KeyAction.AVANCE
            AndroidKeyEvent.KEYCODE_MEDIA_PLAY -> KeyAction.PLAY
            AndroidKeyEvent.KEYCODE_MEDIA_PAUSE -> KeyAction.PAUSA
            AndroidKeyEvent.KEYCODE_BACK, AndroidKeyEvent.KEYCODE_ESCAPE -> KeyAction.ATRAS
            else -> KeyAction.OTRA
        }
        // Only presses count, including auto-repeats, since repeatCount is not checked here;
        // releases still go through every branch below.
        val isDown = keyEvent.type == KeyEventType.KeyDown
        if (isDown) {
            keyEventCount.intValue += 1
        }

        when {
            // Diálogo de reanudar abierto: sólo ATRÁS lo cierra.
            uiState.value.showResumeDialog -> {
                // Every other event, including the release of back, returns false while the dialog
                // is open.
                if (isDown && action == KeyAction.ATRAS) {
                    viewModel.onResumeDismiss()
                    return true
                }
                return false
            }
            // Error: ←/→ mueven el foco, OK ejecuta la acción enfocada, ATRÁS cierra el player.
            uiState.value.state == PlaybackState.ERROR -> {
                // Releases are swallowed here and acted on only for presses, so each action runs
                // once per key.
                if (!isDown) return true
                // Reintentar sólo se ofrece si el contenido está disponible y el error tiene pista de reintento.
                val showRetry = !uiState.value.yaNoDisponible &&
                    (uiState.value.errorKind ?: ErrorKind.OTHER).textsFor(ContentType.CHANNEL).retryHint != null
                val baseErrorActions: List<NextAction> =
                    if (showRetry) listOf(NextAction.REINTENTAR, NextAction.VOLVER)
                    else listOf(NextAction.VOLVER)
                // NOTIFICAR goes first when enabled, and errorFocus indexes this combined list.
                // For example, with notify and retry both shown the list is NOTIFICAR, REINTENTAR,
                // VOLVER, and focus 1 retries.
                val failActionList: List<NextAction> =
                    (if (notifyErrors) listOf(NextAction.NOTIFICAR) else emptyList()) +
                        baseErrorActions
                when (action) {
                    // getOrNull turns a focus index past the end into null, which falls to the
                    // else branch and dismisses the player.
                    KeyAction.OK -> when (failActionList.getOrNull(errorFocus.intValue)) {
                        NextAction.REINTENTAR -> {
                            // The focus goes back to the first action before retrying, so a new
                            // error starts there.
                            errorFocus.intValue = 0
                            viewModel.retryPlayback()
                        }
                        NextAction.NOTIFICAR -> onIncident(viewModel.incidenciaDelError())
                        else -> onDismiss()
                    }
                    // Movement stops at the ends instead of wrapping; with two actions, right from
                    // index 1 stays at 1.
                    KeyAction.IZQUIERDA -> errorFocus.intValue = (errorFocus.intValue - 1).coerceAtLeast(0)
                    KeyAction.DERECHA -> errorFocus.intValue =
                        (errorFocus.intValue + 1).coerceAtMost(failActionList.lastIndex)
                    KeyAction.ATRAS -> onDismiss()
                    else -> {}
                }
                return true
            }
            // Info abierto: la tecla no se consume aquí.
            infoVisible.value -> return false
            // Cuenta atrás de autoplay: ← enfoca la tarjeta, → la desenfoca, OK confirma.
            autoplayMode -> {
                if (!isDown) return true
                when (action) {
                    KeyAction.OK -> {
                        // nextEpisodeCard true means the card holds focus, so OK plays the next
                        // episode with the "tarjeta" origin; with the card unfocused, OK only
                        // cancels the countdown.
                        if (nextEpisodeCard.value) viewModel.playNextEpisode("tarjeta")
                        else viewModel.cancelAutoplay()
                    }
                    KeyAction.IZQUIERDA -> nextEpisodeCard.value = true
                    KeyAction.DERECHA -> nextEpisodeCard.value = false
                    KeyAction.ATRAS -> viewModel.cancelAutoplay()
                    else -> {}
                }
                return true
            }
            // Menú de pistas abierto: navega por audio + subtítulos + formato.
            trackMenuOpen.value -> {
                if (!isDown) return true
                when (action) {
                    KeyAction.OK -> {
                        val focus = trackFocus.value
                        val row = focus.row
                        when (focus.zone) {
                            TrackZone.AUDIO -> viewModel.elegirAudio(row)
                            // Subtitle row 0 is the "no subtitles" row and passes null; row n
                            // selects subtitle track n-1.
                            TrackZone.SUBTITULOS -> viewModel.elegirSubtitulos(if (row == 0) null else row - 1)
                            // Row 1 of the format row passes true to ponerModoImagen and row 0
                            // passes false.
                            TrackZone.FORMATO -> viewModel.ponerModoImagen(row == 1)
                        }
                    }
                    KeyAction.IZQUIERDA, KeyAction.DERECHA, KeyAction.ARRIBA, KeyAction.ABAJO -> {
                        var focus = trackFocus.value
                        // The counts are read again on every key, so navigation follows track
                        // lists that change while the menu is open.
                        val audioCount = uiState.value.pistasAudio.size
                        val subtitleCount = uiState.value.pistasSubtitulos.size
                        // La fila 0 de subtítulos es "sin subtítulos".
                        val subCount = subtitleCount + 1
                        val zone = focus.zone
                        val row = focus.row
                        // The format zone is one row of two cells: left and right pick cell 0 or
                        // 1, up goes back into a list, and down does nothing.
                        if (zone == TrackZone.FORMATO) {
                            when (action) {
                                KeyAction.IZQUIERDA -> focus = TrackFocus(zone, 0)
                                KeyAction.DERECHA -> focus = TrackFocus(zone, 1)
                                KeyAction.ARRIBA -> {
                                    // Up from cell 1, or from any cell when there is no audio,
                                    // goes to subtitles; otherwise it goes to audio. Focus lands
                                    // on the last row that trackRowCount reports for the target
                                    // and stays put when it reports 0.
                                    val target =
                                        if (row == 1 && subCount > 0 || audioCount == 0) TrackZone.SUBTITULOS
                                        else TrackZone.AUDIO
                                    val rows = trackRowCount(audioCount, subCount, target)
                                    if (rows != 0) {
                                        focus = TrackFocus(target, rows - 1)
                                    }
                                }
                                else -> {}
                            }
                        } else {
                            when (action) {
                                KeyAction.ABAJO -> {
                                    val next = row + 1
                                    // Down past the last row drops into the format row on the same
                                    // side: audio leads to cell 0 and subtitles to cell 1.
                                    focus = if (next < trackRowCount(audioCount, subCount, zone)) {
                                        TrackFocus(zone, next)
                                    } else {
                                        TrackFocus(TrackZone.FORMATO, if (zone != TrackZone.AUDIO) 1 else 0)
                                    }
                                }
                                // Up stops at row 0; the lists have nothing above them.
                                KeyAction.ARRIBA -> focus = TrackFocus(zone, (row - 1).coerceAtLeast(0))
                                KeyAction.DERECHA -> if (zone == TrackZone.AUDIO && subCount > 0) {
                                    // The row is kept but capped at subtitleCount, the last
                                    // subtitle row because row 0 is "none". For example, audio row
                                    // 4 with two subtitle tracks lands on subtitles row 2.
                                    focus = TrackFocus(TrackZone.SUBTITULOS, row.coerceAtMost(subtitleCount))
                                }
                                KeyAction.IZQUIERDA -> if (zone == TrackZone.SUBTITULOS && audioCount > 0) {
                                    // The row is capped at the last audio index, so subtitles row
                                    // 3 with two audio tracks lands on audio row 1.
                                    focus = TrackFocus(TrackZone.AUDIO, row.coerceAtMost(audioCount - 1))
                                }
                                else -> {}
                            }
                        }
                        // All branches update a local copy, and the result is written once so the
                        // menu sees a single change.
                        trackFocus.value = focus
                    }
                    // Back only closes the menu; trackFocus stays as it is until the audio button
                    // opens the menu again and resets it.
                    KeyAction.ATRAS -> trackMenuOpen.value = false
                    KeyAction.PLAY_PAUSA -> viewModel.togglePlayPause()
                    KeyAction.PLAY -> viewModel.reproducir()
                    KeyAction.PAUSA -> viewModel.pausar()
                    else -> {}
                }
                return true
            }
            // Búsqueda activa y tecla que no es de búsqueda: OK/PLAY confirman, ATRÁS cancela.
            seekState.value != null && !isSeekAction(action) -> {
                if (!isDown) return true
                when (action) {
                    KeyAction.ATRAS -> {
                        // The elvis return only turns the value non-null; the branch condition
                        // already saw a non-null state.
                        val state = seekState.value ?: return true
                        // Clearing the three press holders together keeps the next release from
                        // being read as a short tap.
                        seekState.value = null
                        seekTimestamp.value = null
                        fastForwardHeld.value = false
                        // En avance rápido hay que soltarlo y dejar la reproducción como estaba.
                        if (state.mode == SeekMode.RAPIDO) {
                            // Backing out of rapid mode passes COMO_ESTABA, while confirming below
                            // passes REPRODUCIR.
                            viewModel.alAvanceRapido(false, AlSalirAvance.COMO_ESTABA)
                        }
                    }
                    KeyAction.OK, KeyAction.PLAY_PAUSA, KeyAction.PLAY -> {
                        val state = seekState.value
                        if (state != null) {
                            // Confirmation goes to confirmSeek with the same holders that back
                            // clears, plus the view being confirmed.
                            confirmSeek(
                                viewModel,
                                seekState,
                                seekTimestamp,
                                fastForwardHeld,
                                seekFocus,
                                state,
                                AlSalirAvance.REPRODUCIR,
                            )
                        }
                    }
                    else -> {}
                }
                return true
            }
            // These OK shortcuts are checked only after every modal branch and before the controls
            // panel, so with retryOnOk set, OK never reaches the panel.
            retryOnOk && isDown && action == KeyAction.OK -> {
                viewModel.retryPlayback()
                return true
            }
            incidentOnOk && isDown && action == KeyAction.OK -> {
                onIncident(viewModel.incidenciaDelError())
                return true
            }
            // Keys not matched in this when, and all releases, leave the chain and continue into
            // the default handling below.
            controlsVisible.value && isDown -> when (action) {
                KeyAction.OK, KeyAction.PLAY_PAUSA, KeyAction.PLAY -> {
                    // OK, PLAY and PLAY_PAUSA all hide the panel and call reproducir; none of them
                    // toggles.
                    controlsVisible.value = false
                    viewModel.reproducir()
                    return true
                }
                KeyAction.ARRIBA -> {
                    // preparingFocus acts as a second focus level inside the list. Up first
                    // scrolls back to the top, and only when item 0 shows with zero offset does it
                    // leave that level.
                    if (preparingFocus.value) {
                        if (listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0) {
                            preparingFocus.value = false
                        } else {
                            scope.launch { listState.animateScrollToItem(0) }
                        }
                    }
                    return true
                }
                KeyAction.ABAJO -> {
                    if (!preparingFocus.value) {
                        if (readyFocus.value) preparingFocus.value = true
                    } else {
                        // coerceAtLeast(0) keeps the target at 0 when the list is empty and
                        // totalItemsCount - 1 would be -1.
                        scope.launch { listState.animateScrollToItem((listState.layoutInfo.totalItemsCount - 1).coerceAtLeast(0)) }
                    }
                    return true
                }
                KeyAction.ATRAS -> {
                    // Back here does the same as the default back path when the panel is shown.
                    controlsVisible.value = false
                    viewModel.showControls()
                    return true
                }
                else -> {}
            }
        }

        return when (keyEvent.type) {
            KeyEventType.KeyDown -> {
                // With no panel, back opens the info layer. While it is open, the infoVisible
                // branch makes the handler return false for every key.
                if (action == KeyAction.ATRAS) {
                    if (controlsVisible.value) {
                        controlsVisible.value = false
                        viewModel.showControls()
                    } else {
                        infoVisible.value = true
                    }
                    return true
                }
                if (isSeekAction(action)) {
                    val view = seekState.value
                    // In rapid mode each new seek-key press changes the speed level instead of
                    // starting a new timed press.
                    if (view != null && view.mode == SeekMode.RAPIDO) {
                        // Las repeticiones de la tecla no cambian la velocidad.
                        if (nativeEvent.repeatCount > 0) return true
                        val forward = isForwardAction(action)
                        // Marking the press as held makes its release only clear state and not add
                        // a 10-second jump.
                        fastForwardHeld.value = true
                        val durationMs = uiState.value.durationMs
                        var level = view.level
                        // Misma dirección acelera, la contraria frena; desde el nivel 0 se sale.
                        val step: RapidSeekStep = if (forward == view.forward) {
                            RapidSeekStep.Advance(rapidViewAtLevel(++level, durationMs, view))
                        } else if (level > 0) {
                            RapidSeekStep.Advance(rapidViewAtLevel(--level, durationMs, view))
                        } else {
                            RapidSeekStep.Exit(view.targetMs)
                        }
                        when (step) {
                            is RapidSeekStep.Advance -> {
                                val next = step.view
                                seekState.value = next
                                // The skip count, direction and timestamp are refreshed only when
                                // the new view runs in the pressed key's direction; otherwise only
                                // seekState changes.
                                if (forward == next.forward) {
                                    seekSkipCount.intValue = next.level
                                    seekRapidoDir.value = forward
                                    seekTimestamp.value = SystemClock.elapsedRealtime()
                                }
                            }
                            is RapidSeekStep.Exit -> {
                                // The exit confirms from the value in seekState at this moment,
                                // with REPRODUCIR.
                                val latest = seekState.value
                                if (latest != null) {
                                    confirmSeek(
                                        viewModel,
                                        seekState,
                                        seekTimestamp,
                                        fastForwardHeld,
                                        seekFocus,
                                        latest,
                                        AlSalirAvance.REPRODUCIR,
                                    )
                                }
                            }
                        }
                        return true
                    }
                    // Pulsación larga: se pasa a avance rápido desde la posición actual.
                    if (seekTimestamp.value != null && nativeEvent.isLongPress) {
                        seekTimestamp.value = SystemClock.elapsedRealtime() - 700L
                        // When rapid mode is not active yet, it starts at level 0 from the current
                        // position. The direction comes from seekRapidoDir, recorded on the first
                        // press, and the target is clampSeek of that position. If rapid mode is
                        // already active, only the timestamp changes.
                        if (seekState.value?.mode != SeekMode.RAPIDO) {
                            val positionMs = uiState.value.positionMs
                            val durationMs = uiState.value.durationMs
                            val forward = seekRapidoDir.value
                            seekState.value = ViewState(
                                SeekMode.RAPIDO,
                                positionMs,
                                clampSeek(positionMs, durationMs),
                                forward,
                                rapidStepMs(0, durationMs),
                                0,
                            )
                            seekSkipCount.intValue = 0
                        }
                        return true
                    }
                    // Left and right on a non-pause button under circular focus move to the
                    // neighbour in focusOrder, or stay at either end. Every other seek key, and
                    // left or right from PAUSA or without circular focus, becomes Ignore and
                    // starts timing a seek. For example, with three buttons and the last focused,
                    // right finds no neighbour, stays focused and only shows the controls.
                    var command: ControlCommand = ControlCommand.StayFocused
                    if (action == KeyAction.IZQUIERDA || action == KeyAction.DERECHA) {
                        val toRight = action == KeyAction.DERECHA
                        val focused = focusedButton.value
                        if (circularFocus && focused != ControlFocus.PAUSA) {
                            val index = focusOrder.indexOf(focused)
                            // A focused button that is missing from focusOrder snaps back to
                            // PAUSA.
                            if (index < 0) {
                                command = ControlCommand.MoveFocus(ControlFocus.PAUSA)
                            } else {
                                val neighbour = focusOrder.getOrNull(if (toRight) index + 1 else index - 1)
                                if (neighbour != null) {
                                    command = ControlCommand.MoveFocus(neighbour)
                                }
                            }
                        } else {
                            command = ControlCommand.Ignore
                        }
                    } else {
                        command = ControlCommand.Ignore
                    }
                    when (command) {
                        is ControlCommand.MoveFocus -> {
                            focusedButton.value = command.button
                            // Moving focus shows the controls with a 10000L argument, unlike the
                            // plain showControls call.
                            viewModel.showControls(10000L)
                        }
                        // Sin foco que mover: empieza a contar la pulsación para el salto.
                        ControlCommand.Ignore -> if (seekTimestamp.value == null) {
                            seekTimestamp.value = SystemClock.elapsedRealtime()
                            seekRapidoDir.value = isForwardAction(action)
                        }
                        else -> viewModel.showControls()
                    }
                    return true
                }
                // Non-seek keys are first mapped to a ControlCommand and then run in one when,
                // which keeps the key decision apart from the effects.
                val focused = focusedButton.value
                val command: ControlCommand = when (action) {
                    // Without circular focus OK always toggles playback; with it, OK activates the
                    // focused button.
                    KeyAction.OK ->
                        if (!circularFocus) ControlCommand.TogglePlayPause
                        else ControlCommand.Activate(focused)
                    KeyAction.IZQUIERDA, KeyAction.DERECHA -> {
                        val toRight = action == KeyAction.DERECHA
                        if (circularFocus && focused != ControlFocus.PAUSA) {
                            val index = focusOrder.indexOf(focused)
                            if (index < 0) {
                                ControlCommand.MoveFocus(ControlFocus.PAUSA)
                            } else {
                                focusOrder.getOrNull(if (toRight) index + 1 else index - 1)
                                    ?.let { ControlCommand.MoveFocus(it) }
                                    ?: ControlCommand.StayFocused
                            }
                        } else {
                            ControlCommand.Ignore
                        }
                    }
                    // Up toggles the image mode whatever button has focus.
                    KeyAction.ARRIBA -> ControlCommand.ToggleImageMode
                    KeyAction.ABAJO -> when {
                        !circularFocus -> ControlCommand.ShowControls
                        // Down from PAUSA goes to the second entry of focusOrder, or stays when
                        // the list has fewer than two entries; down from any other button stays.
                        focused == ControlFocus.PAUSA ->
                            focusOrder.getOrNull(1)?.let { ControlCommand.MoveFocus(it) }
                                ?: ControlCommand.StayFocused
                        else -> ControlCommand.StayFocused
                    }
                    KeyAction.PLAY_PAUSA -> ControlCommand.TogglePlayPause
                    KeyAction.PLAY -> ControlCommand.Play
                    KeyAction.PAUSA -> ControlCommand.Pause
                    // The media rewind and fast-forward keys do nothing on this path but are still
                    // consumed, because they are not OTRA.
                    KeyAction.RETROCESO, KeyAction.AVANCE -> ControlCommand.Ignore
                    else -> ControlCommand.ShowControls
                }
                when (command) {
                    ControlCommand.TogglePlayPause -> {
                        // Every toggle made through this command also moves focus back to PAUSA.
                        focusedButton.value = ControlFocus.PAUSA
                        viewModel.togglePlayPause()
                    }
                    ControlCommand.Play -> viewModel.reproducir()
                    ControlCommand.Pause -> viewModel.pausar()
                    ControlCommand.ShowControls -> viewModel.showControls()
                    ControlCommand.ToggleImageMode -> viewModel.alternarModoImagen()
                    is ControlCommand.Activate -> when (command.button) {
                        ControlFocus.PAUSA -> viewModel.togglePlayPause()
                        ControlFocus.SIGUIENTE -> viewModel.playNextEpisode("boton")
                        ControlFocus.AUDIO -> {
                            // Abre el menú de pistas con el foco en el audio seleccionado.
                            val initialTrack = uiState.value.pistasAudio.indexOfFirst { it.elegida }.coerceAtLeast(0)
                            val audioCount = uiState.value.pistasAudio.size
                            val subCount = uiState.value.pistasSubtitulos.size + 1
                            val initialFocus = if (audioCount > 0) {
                                TrackFocus(TrackZone.AUDIO, initialTrack.coerceIn(0, audioCount - 1))
                            } else if (subCount > 0) {
                                TrackFocus(TrackZone.SUBTITULOS, 0)
                            } else {
                                TrackFocus(TrackZone.FORMATO, 0)
                            }
                            // Focus is set before the menu opens, so the first frame of the menu
                            // already shows the right row.
                            trackFocus.value = initialFocus
                            trackMenuOpen.value = true
                            viewModel.hideControls()
                            viewModel.alAbrirOpciones()
                        }
                        ControlFocus.FORMATO -> {
                            viewModel.alternarModoImagen()
                            viewModel.showControls()
                        }
                    }
                    is ControlCommand.MoveFocus -> {
                        focusedButton.value = command.button
                        viewModel.showControls(10000L)
                    }
                    // StayFocused keeps the focus and only refreshes the controls with the default
                    // showControls call.
                    ControlCommand.StayFocused -> viewModel.showControls()
                    ControlCommand.Ignore -> {}
                }
                // Every mapped key is consumed here; only OTRA is passed on.
                action != KeyAction.OTRA
            }
            KeyEventType.KeyUp -> {
                if (isSeekAction(action)) {
                    val pressedAt = seekTimestamp.value
                    // The release of a held rapid press only clears the press; no jump is added.
                    if (fastForwardHeld.value) {
                        fastForwardHeld.value = false
                        seekTimestamp.value = null
                    } else if (pressedAt != null) {
                        seekTimestamp.value = null
                        // Pulsación corta: salto de ±10 s acumulado sobre el salto anterior.
                        if (seekState.value?.mode != SeekMode.RAPIDO) {
                            val forward = isForwardAction(action)
                            controlsVisible.value = false
                            var previous = seekState.value
                            val positionMs = uiState.value.positionMs
                            val durationMs = uiState.value.durationMs
                            // Only a previous SALTOS view is kept, so consecutive taps add up from
                            // its start and target. For example, at position 60000 with a previous
                            // view from 60000 to 70000, a forward tap sets the target to
                            // clampSeek(80000) and the start stays 60000. A rewind tap would give
                            // 60000, which still counts as forward because the target is not below
                            // the start.
                            if (previous?.mode != SeekMode.SALTOS) {
                                previous = null
                            }
                            val startMs = previous?.fromMs ?: positionMs
                            val targetMs = clampSeek(
                                (previous?.targetMs ?: positionMs) + (if (forward) 10000L else -10000L),
                                durationMs,
                            )
                            // Jump views always carry step 0 and level 0; only rapid views use
                            // those fields.
                            seekState.value = ViewState(SeekMode.SALTOS, startMs, targetMs, targetMs >= startMs, 0, 0)
                            // skipTapCount grows with every short tap and is not reset on this
                            // path.
                            skipTapCount.intValue += 1
                        }
                    }
                    // Seek-key releases are always consumed, including those with no press being
                    // timed.
                    return true
                }
                // Other releases are consumed unless unmapped, and any other event type is not
                // consumed.
                action != KeyAction.OTRA
            }
            else -> false
        }
    }
}
