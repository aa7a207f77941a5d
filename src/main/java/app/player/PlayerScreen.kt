/*
 * Builds the full-screen playback screen for a stream. It reads the view model's UI state and
 * decides which layers to show: the video surfaces, subtitles, loading or error overlays, the
 * control bar, the pause info panel, the track menu, the next-episode prompt, and the exit and
 * resume dialogs. One focusable root Box receives remote keys. It handles Back, left/right and
 * Enter itself in some states and passes every other key to the handler built by KeyEventHandler,
 * which shares the same mutable states. Seek state lives in seekRequest, seekHeldAt, seekCommitted
 * and lastSeekAt, driven by effects, and seekAndReset clears it before jumping. The model is
 * loaded when streamUrl changes and released when the screen leaves composition.
 */
package app.player

import android.app.Activity
import android.os.SystemClock
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel as viewModel
import androidx.media3.common.Player
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.SubtitleView
import androidx.media3.ui.compose.PlayerSurface
import androidx.media3.ui.compose.SURFACE_TYPE_SURFACE_VIEW
import env.AppEnvironment as NetworkStatus
import app.format.formatErrorCode
import app.backoff.ConnectionKind as NetworkFailure
import app.diagnostico.ultimoFalloDeConexion
import app.vpn.ImageMode as AspectMode
import app.vpn.ContentKind
import app.vpn.ErrorKind as PlaybackErrorKind
import app.vpn.GENERIC_ERROR
import app.vpn.cannotPlayNowTexts
import app.vpn.notStartingTexts
import app.vpn.textsFor
import app.vpn.PlaybackErrorTexts
import app.vpn.ChannelSource as RecoveryStatus
import app.ui4.ButtonStyle
import app.ui4.ConfirmDialog
import app.ui.ErrorScreen
import app.ui.FocusAnchor
import app.ui.focusAnchor
import app.ui4.mensajeDeMantenimiento as maintenanceNotice
import app.ui4.puedeEnviarAviso as rememberAvisoActivo
import app.ui4.rememberMantenimientoActivo as rememberMantenimiento
import app.ui.rememberNotificarAviso
import app.ui3.UiUtils.Companion.fitAspectRatio as computeVideoBox
import androidx.compose.ui.draw.clipToBounds
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.core.network.panel.mantenimiento.Mantenimiento
import com.dorvivik.core.network.panel.mantenimiento.SeccionDelServicio
import com.dorvivik.feature.player.PlayerViewModel
import kotlinx.coroutines.launch
import app.player.ChannelDetails as LoadingIndicator
import app.player.ControlFocus as PinMode
import app.player.FocusTarget as MenuSelection
import app.player.NextAction as OptionKind
import app.player.PlayerNotices.alreadyWatchedNotice as ResumeDialog
import app.player.PlayerNotices.continueWatchingNotice as ResumeProgressDialog
import app.player.SeekPhase as OsdPosition
import app.player.TrackZone as MenuTab
import app.player.ViewState as SeekRequest
import app.livetv.ChPhase as LoadingDelay

/**
 * Pantalla del reproductor: vídeo, subtítulos, barra de controles, avisos de carga y de error y
 * los diálogos de salida y de reanudación.
 */
@Composable
fun PlayerScreen(
    streamUrl: String,
    title: String,
    contentId: Int,
    contentType: String?,
    season: Int,
    episode: Int,
    rating: Int,
    year: String?,
    onBack: () -> Unit,
    model: PlayerViewModel = viewModel()
) {
    // The State object itself is passed around and read through readUiState, so each read happens
    // inside the composable reading it and the screen recomposes when the state changes.
    val uiState = model.uiState.collectAsState()
    val context = LocalContext.current
    // Gets focus back whenever no dialog is open, so key events reach the root Box's onKeyEvent.
    val focusAnchor = remember { FocusAnchor() }
    val coroutineScope = rememberCoroutineScope()
    val isMenuOpen = remember { mutableStateOf(false) }
    // Track menu cursor, starting at the AUDIO tab, row 0. It is moved by the key handler and
    // drawn by AudioSubtitlesContent.
    val menuSelection = remember { mutableStateOf(MenuSelection(MenuTab.AUDIO, 0)) }
    // The highlighted button of the control bar. It is reset to PAUSA when the bar appears and
    // when the highlighted button is no longer in controls.
    val selectedControl = remember { mutableStateOf(PinMode.PAUSA) }
    val nextEpisodeFocused = remember { mutableStateOf(true) }
    // Index into errorActions, the buttons of the error screen. That list is rewritten each time
    // the error screen is composed, so Enter always looks at the buttons currently drawn.
    val errorActionIndex = remember { mutableIntStateOf(0) }
    val errorActions = remember { mutableStateOf(emptyList<OptionKind>()) }

    val isError = readUiState(uiState).state == PlaybackState.ERROR
    // The key is the boolean, so the index goes back to 0 both when an error appears and when it
    // clears.
    LaunchedEffect(isError) { errorActionIndex.intValue = 0 }

    // The pair's two parts feed rememberAvisoActivo. The resulting avisoActivo adds the NOTIFICAR
    // error button, allows the unavailable state and is passed to the loading indicator.
    val aviso = PantallaDeError.contenidoDelReproductor(
        readUiState(uiState).contentType,
        readUiState(uiState).contentId,
        episode,
        rating
    )
    val avisoActivo = rememberAvisoActivo(aviso.first, aviso.second)

    // Mantenimiento según la sección del contenido: canal en vivo, series o películas.
    val mantenimiento: Mantenimiento? = when (readUiState(uiState).contentType) {
        "live" -> {
            // A contentId of 0 or below gives a null channel id instead of a bogus one.
            val channelId = readUiState(uiState).contentId.takeIf { it > 0 }
            rememberMantenimiento(null, channelId?.toString())
        }
        "series" -> rememberMantenimiento(SeccionDelServicio.SERIES)
        else -> rememberMantenimiento(SeccionDelServicio.PELICULAS)
    }
    val notificarAviso = rememberNotificarAviso()

    val isLive = readUiState(uiState).contentType == "live"
    val hasNextEpisode = readUiState(uiState).contentType == "series" && readUiState(uiState).nextEpisode != null
    // Example lists: a live channel gets [PAUSA, FORMATO], a movie gets [PAUSA, AUDIO, FORMATO],
    // and a series with a next episode gets [PAUSA, SIGUIENTE, AUDIO, FORMATO].
    val controls = buildList {
        add(PinMode.PAUSA)
        if (hasNextEpisode) {
            add(PinMode.SIGUIENTE)
        }
        if (!isLive) {
            add(PinMode.AUDIO)
        }
        add(PinMode.FORMATO)
    }
    // Covers the case where SIGUIENTE was highlighted and the next episode goes away. Writing
    // state here causes one more recomposition with PAUSA selected.
    if (!controls.contains(readControl(selectedControl))) {
        resetToPaused(selectedControl)
    }

    val showNextEpisode = readUiState(uiState).showAutoplayOverlay && readUiState(uiState).nextEpisode != null
    // Each time the prompt appears, focus starts back on its default button.
    LaunchedEffect(showNextEpisode) {
        if (showNextEpisode) {
            nextEpisodeFocused.value = true
        }
    }

    // Non-null while a seek is pending. Most visibility rules below hide panels and spinners while
    // it is set.
    val seekRequest = remember { mutableStateOf<SeekRequest?>(null) }
    val showPauseInfo = remember { mutableStateOf(false) }
    val pauseInfoFocused = remember { mutableStateOf(false) }
    val synopsisExpanded = remember { mutableStateOf(false) }
    val pauseInfoListState = rememberLazyListState()
    // Bumped on every KeyDown the root handler counts. As a key of the effect below, it makes each
    // press reapply canShowPauseInfo to the panel.
    val interactionCounter = remember { mutableIntStateOf(0) }

    val isPaused = readUiState(uiState).state == PlaybackState.PAUSED
    // The pause panel may only show when playback is paused and has already started, nothing is
    // moving, and no seek, menu, next-episode prompt or resume dialog is on screen.
    val canShowPauseInfo = isPaused &&
        !readUiState(uiState).avanzando &&
        readUiState(uiState).yaEmpezo &&
        readSeekRequest(seekRequest) == null &&
        !isMenuOpen.value &&
        !showNextEpisode &&
        !readUiState(uiState).showResumeDialog
    LaunchedEffect(canShowPauseInfo, readCounter(interactionCounter)) {
        showPauseInfo.value = canShowPauseInfo
    }
    // Showing the panel scrolls its list back to the top. Hiding it drops its inner focus flag, so
    // it reopens unfocused.
    LaunchedEffect(readFlag(showPauseInfo)) {
        if (readFlag(showPauseInfo)) {
            pauseInfoListState.scrollToItem(0)
        } else {
            pauseInfoFocused.value = false
        }
    }

    val containerSize = remember { mutableStateOf(IntSize.Zero) }
    // Recomputed only when the container size, video size, sample aspect ratio or image mode
    // changes, not on every frame.
    val videoBox = remember(
        containerSize.value,
        readUiState(uiState).videoAncho,
        readUiState(uiState).videoAlto,
        readUiState(uiState).sarNum,
        readUiState(uiState).sarDen,
        readUiState(uiState).modoImagen
    ) {
        computeVideoBox(
            containerSize.value.width,
            containerSize.value.height,
            readUiState(uiState).videoAncho,
            readUiState(uiState).videoAlto,
            readUiState(uiState).sarNum,
            readUiState(uiState).sarDen,
            readUiState(uiState).modoImagen
        )
    }
    val density = LocalDensity.current
    // Before the first measurement the size is IntSize.Zero, so the video fills the box instead of
    // being sized from a zero container.
    val videoModifier = if (containerSize.value == IntSize.Zero) {
        Modifier.fillMaxSize()
    } else {
        // videoBox is in pixels and is converted to dp with the current density.
        Modifier.size(with(density) { videoBox.width.toDp() }, with(density) { videoBox.height.toDp() })
    }

    val lastAspectMode = remember { mutableStateOf<AspectMode?>(null) }
    val showAspectLabel = remember { mutableStateOf(false) }
    // The label appears only on a real change. The first mode seen finds previous null and does
    // not show it; a switch from one mode to another does.
    LaunchedEffect(readUiState(uiState).modoImagen) {
        val mode = readUiState(uiState).modoImagen
        val previous = lastAspectMode.value
        lastAspectMode.value = mode
        showAspectLabel.value = previous != null && previous != mode
    }

    // Target time shown while seeking. seekPreviewTicks counts each new preview value.
    val seekPreview = remember { mutableStateOf<Long?>(null) }
    val seekPreviewVisible = remember { mutableStateOf(true) }
    val seekPreviewTicks = remember { mutableIntStateOf(0) }
    val seekCommitted = remember { mutableStateOf(false) }
    // Counter passed to the key handler. Each change copies the pending target into seekPreview.
    val seekKeyPresses = remember { mutableIntStateOf(0) }
    // Time of the last applied seek, in elapsedRealtime ms. It drives the three-second quiet
    // window of the loading indicator.
    val lastSeekAt = remember { mutableLongStateOf(0L) }
    // While a seek key is held: when it went down, which way it goes and the fast-forward level it
    // starts from. Held 700 ms, it turns into fast-forward; taps land 10 s apart and are applied
    // 800 ms after the last one.
    val seekHeldAt = remember { mutableStateOf<Long?>(null) }
    // Direction of the fast-forward started by holding a key; true means forward.
    val rapidForward = remember { mutableStateOf(true) }
    val rapidLevel = remember { mutableIntStateOf(0) }
    // The key is the press time, so pressing or releasing a seek key cancels the running loop and
    // starts a new one with the new value.
    LaunchedEffect(seekHeldAt.value) { playbackTimerLoop(seekHeldAt, seekRequest, uiState, rapidForward, rapidLevel) }
    LaunchedEffect(readSeekRequest(seekRequest), seekHeldAt.value) {
        autoplayCheck(seekRequest, seekHeldAt, model, seekCommitted, lastSeekAt)
    }
    // Keyed on the boolean, so the model hears only the transitions between no seek and a pending
    // seek, not every target change.
    LaunchedEffect(readSeekRequest(seekRequest) != null) {
        model.alAvanzar(readSeekRequest(seekRequest) != null)
    }
    LaunchedEffect(readBufferCount(seekKeyPresses)) {
        readSeekRequest(seekRequest)?.let { seekPreview.value = it.targetMs }
    }
    // A repeated identical value does not restart the effect, so only new targets make the preview
    // visible and bump the tick count.
    LaunchedEffect(readLongValue(seekPreview)) {
        if (readLongValue(seekPreview) != null) {
            seekPreviewVisible.value = true
            seekPreviewTicks.intValue++
        }
    }
    val isFastSeek = readSeekRequest(seekRequest)?.mode == SeekMode.RAPIDO
    // When fast mode ends after a committed seek, the flag is cleared and lastSeekAt is stamped
    // before fastForward runs. fastForward is called on both transitions with the current
    // isFastSeek.
    LaunchedEffect(isFastSeek) {
        if (!isFastSeek && readFlag(seekCommitted)) {
            seekCommitted.value = false
            lastSeekAt.longValue = SystemClock.elapsedRealtime()
        }
        fastForward(model, seekRequest, uiState, seekHeldAt, seekCommitted, lastSeekAt, isFastSeek)
    }

    val showExitDialog = remember { mutableStateOf(false) }
    // Hides the system bars once, when the screen enters composition.
    LaunchedEffect(Unit) {
        (context as? Activity)?.window?.let { window ->
            WindowCompat.getInsetsController(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
        }
    }
    val activity = context as? Activity
    // Keeps the display on only while this screen is composed; the flag is removed on dispose.
    DisposableEffect(Unit) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose { activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }
    // Runs on first composition and again only when streamUrl changes. The other arguments are
    // read at that time and do not restart loading.
    LaunchedEffect(streamUrl) {
        model.cargar(streamUrl, title, contentId, contentType, season, episode, rating, year)
    }
    DisposableEffect(Unit) {
        // Releases the model's playback when the screen leaves composition.
        onDispose { model.liberar() }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Forwards every lifecycle event to the model. The observer is removed and registered again if
    // the lifecycle owner changes.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event -> model.alCambiarCicloDeVida(event) }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    LaunchedEffect(readUiState(uiState).exitPlayer) {
        if (readUiState(uiState).exitPlayer) {
            onBack()
        }
    }
    // Focus returns to the root Box only once both the resume dialog and the exit dialog are
    // closed.
    LaunchedEffect(readUiState(uiState).showResumeDialog, showExitDialog.value) {
        if (!readUiState(uiState).showResumeDialog && !showExitDialog.value) {
            focusAnchor.requestFocus()
        }
    }
    // Each time the bar is shown, the highlight starts on the play/pause button.
    LaunchedEffect(readUiState(uiState).controlsVisible) {
        if (readUiState(uiState).controlsVisible) {
            resetToPaused(selectedControl)
        }
    }

    val isLoading = readUiState(uiState).state == PlaybackState.BUFFERING ||
        readUiState(uiState).state == PlaybackState.LOADING
    val loadingSince = remember { mutableStateOf<Long?>(null) }
    // Records when buffering or loading began, and clears it when loading stops, so loadingFor
    // counts from the start of the current episode of loading.
    LaunchedEffect(isLoading) {
        loadingSince.value = if (isLoading) SystemClock.elapsedRealtime() else null
    }
    val showLoading = isLoading &&
        loadingSince.value != null &&
        !readUiState(uiState).showResumeDialog &&
        readSeekRequest(seekRequest) == null
    val clock = remember { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    // isLoading is a fixed value inside the effect, so the loop ends only when the key changes and
    // the effect is cancelled. Until then the clock advances once per frame, and the elapsed times
    // below recompute while loading.
    LaunchedEffect(isLoading) {
        while (isLoading) {
            clock.longValue = SystemClock.elapsedRealtime()
            withFrameMillis { }
        }
    }
    val hasFirstFrame = readUiState(uiState).yaEmpezo
    // The clock only advances while loading, so this difference is measured against the clock's
    // last value.
    val sinceLastSeek = clock.longValue - readTimestamp(lastSeekAt)
    val isInsisting = readUiState(uiState).faseReconexion == RecoveryStatus.INSISTIENDO
    val loadingFor = loadingSince.value?.let { clock.longValue - it } ?: 0L
    // Counts as reconnecting only when a reconnection phase exists and it was caused by a cut.
    val isReconnecting = readUiState(uiState).faseReconexion != null && readUiState(uiState).reconexionPorCorte
    // Sin primer fotograma: carga; tras una búsqueda reciente (< 3 s) no se muestra nada; a los 90 s se insiste.
    val indicator = when {
        !hasFirstFrame -> LoadingIndicator.CARGA
        isReconnecting -> LoadingIndicator.RECONECTANDO
        // Example after the first frame with no reconnection: 20 s of loading with the last seek 1
        // s ago gives NADA. With the last seek 5 s ago it gives RUEDA. At 95 s of loading, or
        // while the phase is INSISTIENDO, it gives INSISTIENDO.
        !isInsisting && loadingFor < 90000L ->
            if (sinceLastSeek < 3000L) LoadingIndicator.NADA else LoadingIndicator.RUEDA
        else -> LoadingIndicator.INSISTIENDO
    }
    val showInsisting = showLoading && indicator == LoadingIndicator.INSISTIENDO
    // With loading visible, a null reconnection phase and an indicator that is neither INSISTIENDO
    // nor RUEDA, only CARGA or NADA can reach the delay check.
    val showUnavailable = if (showLoading &&
        avisoActivo &&
        !showInsisting &&
        indicator != LoadingIndicator.RUEDA &&
        readUiState(uiState).faseReconexion == null
    ) {
        // Example: 70 s of loading gives NO_DISPONIBLE and shows unavailable; 30 s gives TARDANDO
        // and does not.
        val delayLevel = loadingSince.value?.let {
            val elapsed = clock.longValue - it
            when {
                elapsed >= 60000L -> LoadingDelay.NO_DISPONIBLE
                elapsed >= 15000L -> LoadingDelay.TARDANDO
                else -> LoadingDelay.CARGANDO
            }
        }
        delayLevel == LoadingDelay.NO_DISPONIBLE
    } else {
        false
    }
    // && binds tighter than ||, so the bar shows when it is visible and nothing is loading, or
    // whenever a seek is pending. In both cases the panel, menu, prompt, error and resume dialog
    // must all be absent.
    val showControls = (readUiState(uiState).controlsVisible && !isLoading || readSeekRequest(seekRequest) != null) &&
        !readFlag(showPauseInfo) &&
        !isMenuOpen.value &&
        !showNextEpisode &&
        (readUiState(uiState).state != PlaybackState.ERROR && !readUiState(uiState).showResumeDialog)

    // The player's key handler takes what this screen's own keys leave: the seek keys, ↑/↓ and the
    // remote's media keys, the open track menu and pause panel, and every key while a seek is pending.
    val teclas = KeyEventHandler(
        model, avisoActivo, onBack, { notificarAviso(readUiState(uiState)) }, showNextEpisode,
        showUnavailable || showInsisting, false, coroutineScope, pauseInfoListState, false, controls,
        interactionCounter, uiState, errorActionIndex, showExitDialog, nextEpisodeFocused, isMenuOpen, menuSelection,
        seekRequest, seekHeldAt, seekCommitted, lastSeekAt, showPauseInfo, pauseInfoFocused, synopsisExpanded,
        rapidLevel, rapidForward, selectedControl, seekKeyPresses,
    )

    // onSizeChanged feeds containerSize for the video box. focusAnchor and focusable let the Box
    // hold focus so onKeyEvent receives the remote's keys.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onSizeChanged { containerSize.value = it }
            .clipToBounds()
            .focusAnchor(focusAnchor)
            .focusable()
            .onKeyEvent { event ->
                // The resume prompt comes first: the key handler closes it on Back.
                if (readSeekRequest(seekRequest) != null || readUiState(uiState).showResumeDialog ||
                    (isMenuOpen.value || readFlag(showPauseInfo)) && event.key != Key.Back
                ) return@onKeyEvent teclas(event)
                // Key-ups and other event types go straight to the shared handler and are not
                // counted as interaction.
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent teclas(event)
                // Counts the press before handling it, which restarts the pause-panel effect keyed
                // on this counter.
                interactionCounter.intValue++
                val current = readUiState(uiState)
                // Back, left/right and Enter are handled here; every other key goes to the shared
                // handler.
                when (event.key) {
                    Key.Back -> {
                        // Back closes the innermost layer first: the menu, then the pause panel.
                        // On an error it leaves the screen directly; otherwise it asks for
                        // confirmation. Both paths return true.
                        when {
                            isMenuOpen.value -> isMenuOpen.value = false
                            readFlag(showPauseInfo) -> {
                                // The panel's list is scrolled back to the top in a coroutine,
                                // because scrollToItem suspends.
                                showPauseInfo.value = false
                                coroutineScope.launch { pauseInfoListState.scrollToItem(0) }
                            }
                            current.state == PlaybackState.ERROR -> onBack()
                            else -> showExitDialog.value = true
                        }
                        true
                    }
                    Key.DirectionLeft, Key.DirectionRight -> {
                        val step = if (event.key == Key.DirectionLeft) -1 else 1
                        // Left/right move across the error buttons or across the control bar;
                        // otherwise the shared handler gets them as seek keys.
                        when {
                            current.state == PlaybackState.ERROR -> {
                                // The index stays between 0 and the last button of the error screen.
                                // The upper bound is applied again where the error screen is drawn.
                                errorActionIndex.intValue = (readErrorCount(errorActionIndex) + step)
                                    .coerceAtMost(errorActions.value.lastIndex).coerceAtLeast(0)
                                true
                            }
                            showControls -> {
                                // Example with [PAUSA, AUDIO, FORMATO] and PAUSA highlighted: Left
                                // gives index -1, which is clamped to 0, so PAUSA stays
                                // highlighted.
                                val index = (controls.indexOf(readControl(selectedControl)) + step)
                                    .coerceIn(0, controls.lastIndex)
                                selectedControl.value = controls[index]
                                true
                            }
                            else -> teclas(event)
                        }
                    }
                    Key.DirectionCenter, Key.Enter -> {
                        when {
                            current.state == PlaybackState.ERROR ->
                                when (errorActions.value.getOrNull(readErrorCount(errorActionIndex))) {
                                    OptionKind.NOTIFICAR -> notificarAviso(current)
                                    OptionKind.VOLVER -> onBack()
                                    else -> model.retryPlayback()
                                }
                            // With the unavailable or insisting message on screen, Enter retries
                            // instead of opening controls.
                            showUnavailable || showInsisting -> model.retryPlayback()
                            showNextEpisode -> model.siguienteEpisodio()
                            showControls -> when (readControl(selectedControl)) {
                                PinMode.PAUSA -> model.togglePlayPause()
                                PinMode.SIGUIENTE -> model.siguienteEpisodio()
                                PinMode.AUDIO -> { isMenuOpen.value = true; model.alAbrirOpciones() }
                                PinMode.FORMATO -> model.alternarModoImagen()
                            }
                            else -> model.showControls()
                        }
                        // Enter is consumed in every case.
                        true
                    }
                    else -> teclas(event)
                }
            }
    ) {
        // The fallback player's video and subtitle views stay in composition. They shrink to 0 dp
        // when the fallback is not in use, so their instances from the factory are kept.
        AndroidView(
            factory = { model.crearVistaDeVideo(it) },
            modifier = if (readUiState(uiState).usingFallbackPlayer) {
                videoModifier.align(Alignment.Center)
            } else {
                Modifier.size(0.dp)
            }
        )
        AndroidView(
            factory = { model.crearVistaDeSubtitulos(it) },
            modifier = if (readUiState(uiState).usingFallbackPlayer) {
                // Only the fallback's subtitle view reports its size to the model.
                videoModifier.align(Alignment.Center).onSizeChanged { model.alCambiarTamano(it) }
            } else {
                Modifier.size(0.dp)
            }
        )

        // key(player) drops and recreates the surface whenever the model hands over a different
        // player instance.
        val player = readPlayer(model.reproductor.collectAsState())
        if (player != null) {
            key(player) {
                PlayerSurface(
                    player = player,
                    modifier = videoModifier.align(Alignment.Center),
                    surfaceType = SURFACE_TYPE_SURFACE_VIEW
                )
            }
        }

        val cues = remember { mutableStateOf(emptyList<Cue>()) }
        // The listener is tied to the current player. Changing the player removes it from the old
        // one before adding it to the new one.
        DisposableEffect(player) {
            val listener = object : Player.Listener {
                override fun onCues(cueGroup: CueGroup) {
                    cues.value = cueGroup.cues
                }
            }
            player?.addListener(listener)
            onDispose { player?.removeListener(listener) }
        }
        if (player != null) {
            AndroidView(
                factory = { SubtitleView(it) },
                modifier = videoModifier.align(Alignment.Center),
                update = { it.setCues(cues.value) }
            )
        }

        if (readUiState(uiState).state == PlaybackState.ERROR) {
            val contentKind = when (readUiState(uiState).contentType) {
                "series" -> ContentKind.EPISODE
                "live" -> ContentKind.CHANNEL
                else -> ContentKind.MOVIE
            }
            // Text precedence: no longer available, then not starting, then cannot be played now,
            // then the error kind.
            val texts: PlaybackErrorTexts = when {
                readUiState(uiState).yaNoDisponible -> GENERIC_ERROR
                readUiState(uiState).noArranca -> notStartingTexts(contentKind)
                readUiState(uiState).noSePuedeVer -> cannotPlayNowTexts(contentKind)
                else -> {
                    val errorKind = readUiState(uiState).errorKind
                    val isLiveContent = readUiState(uiState).contentType == "live"
                    val isOnline = NetworkStatus.isOnline(context)
                    // Network and service errors on a movie or episode while the device is online
                    // get the custom cannot-load texts. Live channels, offline devices and other
                    // kinds use the kind's texts, with OTHER when the kind is null.
                    if (errorKind != PlaybackErrorKind.NETWORK && errorKind != PlaybackErrorKind.SERVICE_ERROR ||
                        isLiveContent || !isOnline
                    ) {
                        val kind = readUiState(uiState).errorKind
                        (kind ?: PlaybackErrorKind.OTHER).textsFor(contentKind)
                    } else {
                        PlaybackErrorTexts(
                            "NO SE PUEDE CARGAR",
                            if (contentKind == ContentKind.EPISODE) "Este episodio no se puede cargar ahora"
                            else "Esta pel\u00edcula no se puede cargar ahora",
                            "Pulsa Reintentar.",
                            "Reintentar"
                        )
                    }
                }
            }
            var detail = texts.detail
            val errorKind = readUiState(uiState).errorKind
            val now = System.currentTimeMillis()
            // Un fallo de DNS registrado en los últimos 120 s sustituye el texto de ayuda.
            if (errorKind == PlaybackErrorKind.NETWORK) {
                // The pair's second value is compared with System.currentTimeMillis. The range
                // 0..120000 also rejects timestamps later than now.
                val lastFailure = ultimoFalloDeConexion?.takeIf {
                    val age = now - it.second
                    age in 0L..120000L
                }
                if (lastFailure?.first == NetworkFailure.DNS) {
                    detail = "No se resuelve el nombre del servidor de contenidos (DNS). Pulsa Reintentar."
                }
            }
            val shownTexts = texts.copy(detail = detail)
            // A retry hint adds REINTENTAR before VOLVER. With avisoActivo as well, the list
            // becomes [NOTIFICAR, REINTENTAR, VOLVER].
            val actions = if (shownTexts.retryHint != null) {
                listOf(OptionKind.REINTENTAR, OptionKind.VOLVER)
            } else {
                listOf(OptionKind.VOLVER)
            }
            val allActions = (if (avisoActivo) listOf(OptionKind.NOTIFICAR) else emptyList()) + actions
            // Written during composition so the Enter handler reads the same buttons that are
            // drawn.
            errorActions.value = allActions
            // Ongoing maintenance replaces the error's title, subtitle and body with the
            // maintenance notice.
            val notice = mantenimiento?.let { maintenanceNotice(it) }
            val errorTitle = if (notice != null) "MANTENIMIENTO" else shownTexts.motivo
            val errorSubtitle = if (notice != null) "Mantenimiento en curso" else shownTexts.title
            val errorBody = notice?.explicacion ?: run {
                val errorCode = readUiState(uiState).errorCode
                // Detail and formatted error code go on separate lines. When both are missing or
                // blank, no body is shown.
                val joined = listOfNotNull(shownTexts.detail, errorCode?.let { formatErrorCode(it) })
                    .joinToString("\n")
                if (joined.isBlank()) null else joined
            }
            // Only the first button gets the PRINCIPAL style; the rest use CRISTAL.
            val buttons = allActions.mapIndexed { index, action ->
                action.label to if (index == 0) ButtonStyle.PRINCIPAL else ButtonStyle.CRISTAL
            }
            ErrorScreen(
                errorTitle,
                errorSubtitle,
                errorBody,
                buttons,
                readErrorCount(errorActionIndex).coerceIn(0, allActions.lastIndex),
                null
            )
        }

        // The pause overlay stays hidden during a fast seek, even while the player reports paused.
        val showPauseOverlay = if (readUiState(uiState).state == PlaybackState.PAUSED) {
            readSeekRequest(seekRequest)?.mode != SeekMode.RAPIDO
        } else {
            false
        }
        AnimatedVisibility(
            visible = showPauseOverlay,
            enter = fadeIn(tween(300)),
            exit = fadeOut(tween(300))
        ) {
            PauseOverlay()
        }
        AnimatedVisibility(
            visible = readVisible(showAspectLabel),
            modifier = Modifier.align(Alignment.Center),
            enter = fadeIn(tween(150)),
            exit = fadeOut(tween(400))
        ) {
            AspectModeLabel(readUiState(uiState).modoImagen)
        }
        AnimatedVisibility(
            visible = readFlag(showPauseInfo),
            enter = fadeIn(tween(800)),
            exit = fadeOut(tween(400))
        ) {
            PauseInfoPanel(pauseInfoListState, readUiState(uiState), pauseInfoFocused, synopsisExpanded)
        }
        // NADA hides the overlay even though loading is still going on.
        val showLoadingOverlay = showLoading && indicator != LoadingIndicator.NADA
        AnimatedVisibility(
            visible = showLoadingOverlay,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(tween(300)),
            exit = fadeOut(tween(300))
        ) {
            ConnectionIndicator(indicator, loadingSince.value, avisoActivo, readUiState(uiState))
        }
        AnimatedVisibility(
            visible = showControls,
            enter = fadeIn(tween(250)),
            exit = fadeOut(tween(500))
        ) {
            PlayerControls(readUiState(uiState), controls, readControl(selectedControl), readSeekRequest(seekRequest))
        }
        AnimatedVisibility(
            visible = isMenuOpen.value,
            enter = fadeIn(tween(200)),
            exit = fadeOut(tween(250))
        ) {
            AudioSubtitlesContent(readUiState(uiState), menuSelection.value)
        }
        AnimatedVisibility(
            visible = showNextEpisode,
            enter = fadeIn(tween(500)),
            exit = fadeOut(tween(300))
        ) {
            NextEpisodePrompt(readUiState(uiState), nextEpisodeFocused)
        }

        val exitTitle = when (readUiState(uiState).contentType) {
            "series" -> "\u00bfDejar el episodio?"
            "live" -> "\u00bfDejar el canal?"
            else -> "\u00bfDejar la pel\u00edcula?"
        }
        // Dismissing only closes the dialog; confirming closes it and leaves the screen.
        ConfirmDialog(
            showExitDialog.value,
            exitTitle,
            { showExitDialog.value = false },
            {
                showExitDialog.value = false
                onBack()
            }
        )

        // Two prompts: one for content watched to the end and one for a saved position. Both offer
        // reanudar and empezarDeNuevo.
        if (readUiState(uiState).showResumeDialog) {
            val isSeries = readUiState(uiState).contentType == "series"
            // The title falls back to "Este episodio" for a series with no title and "Esta
            // película" otherwise; a non-blank content title wins in both prompts.
            var promptTitle = "Esta pel\u00edcula"
            if (readUiState(uiState).resumeCompleted) {
                val contentTitle = readUiState(uiState).title
                if (contentTitle.isBlank()) {
                    if (isSeries) {
                        promptTitle = "Este episodio"
                    }
                } else {
                    promptTitle = contentTitle
                }
                ResumeDialog(
                    promptTitle,
                    isSeries,
                    readUiState(uiState).resumeWatchedAt,
                    model::reanudar,
                    model::empezarDeNuevo
                )
            } else {
                val contentTitle = readUiState(uiState).title
                val shownTitle = if (contentTitle.isBlank()) {
                    if (isSeries) "Este episodio" else promptTitle
                } else {
                    contentTitle
                }
                // The position and duration are passed in milliseconds, together with when it was
                // last watched.
                ResumeProgressDialog(
                    shownTitle,
                    isSeries,
                    readUiState(uiState).resumePositionMs,
                    readUiState(uiState).resumeDurationMs,
                    readUiState(uiState).resumeWatchedAt,
                    model::reanudar,
                    model::empezarDeNuevo
                )
            }
        }
    }
}

/**
 * These helpers read or write a Compose state. A read made during composition subscribes the
 * calling composable to that state.
 */
fun readUiState(state: State<PlayerUiState>): PlayerUiState = state.value

fun resetToPaused(state: MutableState<PinMode>) {
    state.value = PinMode.PAUSA
}

fun readErrorCount(state: MutableIntState): Int = state.intValue

fun readSeekRequest(state: MutableState<SeekRequest?>): SeekRequest? = state.value

fun readFlag(state: MutableState<Boolean>): Boolean = state.value

fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readCounter(state: MutableIntState): Int = state.intValue

fun readVisible(state: MutableState<Boolean>): Boolean = state.value

fun readLongValue(state: MutableState<Long?>): Long? = state.value

fun readBufferCount(state: MutableIntState): Int = state.intValue

fun readTimestamp(state: MutableLongState): Long = state.longValue

fun readControl(state: MutableState<PinMode>): PinMode = state.value

fun readPlayer(state: State<ExoPlayer?>): ExoPlayer? = state.value

/**
 * Ends a pending seek: it clears the request, the held-key time and the committed flag, and stamps
 * the activity time before asking the model to jump.
 */
fun seekAndReset(
    model: PlayerViewModel,
    seekTarget: MutableState<SeekRequest?>,
    activeControl: MutableState<Long?>,
    pendingCrane: MutableState<Boolean>,
    activityTimestamp: MutableLongState,
    request: SeekRequest,
    osdPosition: OsdPosition,
) {
    // The state is cleared before the jump, so the next composition no longer sees a pending seek.
    seekTarget.value = null
    activeControl.value = null
    pendingCrane.value = false
    activityTimestamp.longValue = SystemClock.elapsedRealtime()
    val positionMs = request.targetMs
    val mode = request.mode
    // The fast flag goes with the jump. For a fast seek the model is also told that fast-forward
    // has ended, along with the on-screen position.
    model.saltarA(positionMs, mode == SeekMode.RAPIDO)
    if (mode == SeekMode.RAPIDO) {
        model.alAvanceRapido(false, osdPosition)
    }
}
