/*
 * Draws the live TV screen as one focusable black box whose key events go to a remembered key
 * handler before any child sees them. The view model's VLC flag picks the video view. It is either
 * a SurfaceView that stays in composition but shrinks to zero size when unused, or a PlayerView
 * bound to the view model's player. Layers are then stacked in declaration order, so later ones
 * draw on top, each gated by the view mode, the info mode and the error, loading, confirmation,
 * notice and parental-lock fields of the UI state. Both error dialogs put AVISAR first when
 * reporting is allowed, and they show a maintenance notice in place of the error text when one is
 * given.
 */
package app.livetv

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.animation.core.tween
import android.view.SurfaceView
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import app.vpn.ContentKind
import app.retry.RetryGuard
import app.ui4.ConfirmDialog as ConfirmarVolverAlInicio
import app.ui4.MostrarObjetivo
import app.ui4.ParentalPinGate as ParentalControlGate
import app.ui4.mensajeDeMantenimiento as buildMaintenanceMessage
import app.livetv.AnimatedOverlay as MostrarTemporalPlaceholder
import app.vpn.textsFor
import com.dorvivik.core.network.panel.mantenimiento.Mantenimiento
import com.dorvivik.feature.epg.LiveTvViewModel

/**
 * The playback-error dialog reads inMaintenance, and the catalogue-error dialog reads
 * maintenanceInfo; canAvisarCanal or canAvisarPlayer enables AVISAR in the first, and canAvisar
 * enables it in the second.
 */
@Composable
internal fun LiveTvContent(
    focusRequester: FocusRequester,
    uiStateHolder: State<LiveTvUiState>,
    showBackToStart: State<Boolean>,
    tvMode: Boolean,
    viewModel: LiveTvViewModel,
    onBackToStart: () -> Unit,
    channelFocusIndex: MutableIntState,
    focusZone: State<ListZone>,
    canAvisarCanal: Boolean,
    canAvisarPlayer: Boolean,
    inMaintenance: Mantenimiento?,
    playbackElapsedMs: Long,
    canAvisar: Boolean,
    maintenanceInfo: Mantenimiento?,
) {
    val uiState by uiStateHolder
    // When OK went down, and whether holding it has already opened the channel report.
    val pressTime = remember { mutableLongStateOf(0L) }
    val longPressTriggered = remember { mutableStateOf(false) }
    // The handler is rebuilt only when one of these keys changes; it receives the State holders
    // themselves rather than their values, so it is not recreated on every state change.
    val keyHandler = remember(uiStateHolder, showBackToStart, tvMode, viewModel, onBackToStart) {
        LiveTvKeyHandler(tvMode, viewModel, onBackToStart, uiStateHolder, showBackToStart, pressTime, longPressTriggered)
    }

    // focusRequester lets the caller put focus on this box, and onPreviewKeyEvent gives the
    // handler each key before any focused child can consume it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focusRequester)
            .focusable()
            .onPreviewKeyEvent(keyHandler),
    ) {
        // These three flows decide which video view gets the screen and how the picture is scaled.
        val player by viewModel.reproductor.collectAsState()
        val contentScale by viewModel.llenarPantalla.collectAsState()
        val vlcActivo by viewModel.enVlc.collectAsState()

        // Surface used by VLC; it only takes up space while VLC is playing.
        AndroidView(
            factory = {
                SurfaceView(it).apply {
                    // Keeping the surface out of focus leaves D-pad focus on the outer box.
                    isFocusable = false
                    isFocusableInTouchMode = false
                    // The factory runs once, when the view is created, so the view model receives
                    // this surface a single time and not on recomposition.
                    viewModel.ponerSuperficieVlc(this)
                }
            },
            modifier = if (vlcActivo) {
                // Each size change, such as growing from 0 dp to full screen when VLC starts,
                // reports the new pixel size to the view model.
                Modifier.fillMaxSize().onSizeChanged { size ->
                    viewModel.alMedirLaSuperficieVlc(size.width, size.height)
                }
            } else {
                // Shrinking the view instead of removing it keeps the SurfaceView, and the surface
                // handed to the view model, alive while VLC is idle.
                Modifier.size(0.dp)
            },
        )
        // Keyed on Unit, so detachSurface runs only when this content leaves composition, never on
        // recomposition.
        DisposableEffect(Unit) {
            onDispose { viewModel.detachSurface() }
        }

        // PlayerView is composed only with a player and without VLC, so the two video views never
        // both fill the screen.
        if (player != null && !vlcActivo) {
            AndroidView(
                factory = { context ->
                    PlayerView(context).apply { useController = false }
                },
                modifier = Modifier.fillMaxSize(),
                update = { view ->
                    view.player = player
                    view.resizeMode = if (contentScale) {
                        // With llenarPantalla true the picture is stretched to fill the view;
                        // otherwise it is fitted with bars.
                        AspectRatioFrameLayout.RESIZE_MODE_FILL
                    } else {
                        AspectRatioFrameLayout.RESIZE_MODE_FIT
                    }
                },
            )
        }

        // The playback-error dialog appears only in full-screen mode; in list mode an error only
        // hides PlayerOverlay.
        uiState.playerErrorKind?.let { errorKind ->
            if (uiState.nav.modo == ViewMode.PANTALLA_COMPLETA) {
                val copy = errorKind.textsFor(ContentKind.CHANNEL)
                // A retry hint in the copy decides whether REINTENTAR is offered; OTRO_CANAL is
                // always offered.
                val canRetry = copy.retryHint != null
                val buttons = if (canRetry) {
                    listOf(LiveTvAction.REINTENTAR, LiveTvAction.OTRO_CANAL)
                } else {
                    listOf(LiveTvAction.OTRO_CANAL)
                }
                // Example: reporting allowed and a retry hint present gives [AVISAR, REINTENTAR,
                // OTRO_CANAL].
                val allButtons = (if (canAvisarCanal || canAvisarPlayer) listOf(LiveTvAction.AVISAR) else emptyList()) + buttons
                val aviso = inMaintenance?.let(::buildMaintenanceMessage)
                // A maintenance notice replaces the title, the message and the description
                // together.
                val diagnosticMessage = if (aviso != null) "Mantenimiento en curso" else copy.title
                // Without a notice, detail and next-check time are joined by line breaks; if both
                // are null the empty string becomes null, so no description is shown.
                val description = aviso?.explicacion
                    ?: listOfNotNull(copy.detail, uiState.proximaComprobacionMs?.let(RetryGuard::formatRetryTime))
                        .joinToString("\n").ifBlank { null }
                // Only the first button is PRINCIPAL; initialFocus clamps errorElegido to the
                // list, so 5 with three buttons gives 2 and a negative value gives 0.
                ReasonDialog(
                    title = if (aviso != null) "MANTENIMIENTO" else copy.motivo,
                    message = diagnosticMessage,
                    description = description,
                    buttons = allButtons.mapIndexed { i, action ->
                        action.label to if (i == 0) ButtonKind.PRINCIPAL else ButtonKind.CRISTAL
                    },
                    initialFocus = uiState.errorElegido.coerceIn(0, allButtons.lastIndex),
                )
            }
        }

        // The reconnecting indicator sits top-right, only in full screen, and only while
        // arranqueDesdeMs is null.
        MostrarTemporalPlaceholder(
            visible = uiState.isReconnecting &&
                uiState.nav.modo == ViewMode.PANTALLA_COMPLETA &&
                uiState.arranqueDesdeMs == null,
            modifier = Modifier.align(Alignment.TopEnd),
            type = uiState.faseReconexion,
        )

        // Both synopsis layers need full screen without a playback error; VISIBLE or FIJA selects
        // the short one and COMPLETA the full one, so at most one is visible.
        val fullScreenWithoutError = uiState.nav.modo == ViewMode.PANTALLA_COMPLETA && uiState.playerErrorKind == null
        SinopsisTeclaOk(
            selectedStream = uiState.currentChannel,
            selectedSchedule = uiState.resolveSchedule(uiState.currentChannel),
            playbackElapsedMs = playbackElapsedMs,
            visible = fullScreenWithoutError &&
                (uiState.nav.info == AspectMode.VISIBLE || uiState.nav.info == AspectMode.FIJA),
        )
        SinopsisCompleta(
            fullScreenWithoutError && uiState.nav.info == AspectMode.COMPLETA,
            canAvisarCanal,
            uiState.currentChannel,
            uiState.resolveSchedule(uiState.currentChannel),
            playbackElapsedMs,
            viewModel.desplazarSinopsis,
        )

        // Since the mode holds one value, only one of list and guide fades in at a time, over 200
        // ms each.
        AnimatedVisibility(visible = uiState.nav.modo == ViewMode.LISTA, enter = fadeIn(tween(200)), exit = fadeOut(tween(200))) {
            CategoryPage(uiState, playbackElapsedMs)
        }
        AnimatedVisibility(visible = uiState.nav.modo == ViewMode.GUIA, enter = fadeIn(tween(200)), exit = fadeOut(tween(200))) {
            // The guide takes elapsed time in whole seconds, so 1500 ms becomes 1.
            ProgramGuideUi.drawStreamDetails(uiState, playbackElapsedMs / 1000)
        }
        // Because && binds tighter than ||, the overlay shows in list mode, or in full screen
        // unless the full synopsis is open, and never during a playback error.
        PlayerOverlay(
            uiState.playerErrorKind == null && (uiState.nav.modo == ViewMode.LISTA ||
                uiState.nav.modo == ViewMode.PANTALLA_COMPLETA && uiState.nav.info != AspectMode.COMPLETA),
            uiState.currentChannel,
            uiState.arranqueDesdeMs,
            uiState.nav.modo == ViewMode.LISTA,
            null,
            canAvisarPlayer,
        )
        // The catalogue error is shown only after loading ends with no channels; VOLVER is always
        // offered, and REINTENTAR only when error.retry is set.
        uiState.catalogError?.let { error ->
            if (!uiState.loading && uiState.canales.isEmpty()) {
                val canRetry = error.retry != null
                val actions = if (canRetry) listOf(LiveTvAction.REINTENTAR, LiveTvAction.VOLVER) else listOf(LiveTvAction.VOLVER)
                val allActions = (if (canAvisar) listOf(LiveTvAction.AVISAR) else emptyList()) + actions
                val aviso = maintenanceInfo?.let(::buildMaintenanceMessage)
                val diagnostic = if (aviso != null) "Mantenimiento en curso" else error.message
                // Unlike the playback dialog, detail and next-check time are joined with a space
                // here.
                val description = aviso?.explicacion
                    ?: listOfNotNull(error.detail, uiState.proximaComprobacionMs?.let(RetryGuard::formatRetryTime))
                        .joinToString(" ").ifBlank { null }
                ReasonDialog(
                    title = if (aviso != null) "MANTENIMIENTO" else error.title,
                    message = diagnostic,
                    description = description,
                    buttons = allActions.mapIndexed { i, action ->
                        action.label to if (i == 0) ButtonKind.PRINCIPAL else ButtonKind.CRISTAL
                    },
                    initialFocus = uiState.errorElegido.coerceIn(0, allActions.lastIndex),
                )
            }
        }
        // The loading text is drawn over every layer declared above it.
        if (uiState.loading) LoadingState("Cargando los canales…")
        // Both callbacks clear the pending request through cancelarVolverAlInicio; only the second
        // then calls onBackToStart.
        ConfirmarVolverAlInicio(
            showBackToStart.value,
            "¿Volver al inicio?",
            { viewModel.cancelarVolverAlInicio() },
            {
                viewModel.cancelarVolverAlInicio()
                onBackToStart()
            },
            Modifier.fillMaxSize(),
            "Volver al inicio",
        )
        // The notice stays up while avisar is non-null, and cerrarAviso is its close callback.
        uiState.avisar?.let { activeAviso ->
            MostrarObjetivo(activeAviso, viewModel::cerrarAviso)
        }
        // Declared last, the parental gate covers everything else while categoriaProtegida is
        // true.
        if (uiState.categoriaProtegida) {
            ParentalControlGate(
                viewModel.controlParental,
                { viewModel.desbloquear() },
                { viewModel.bloquear() },
                subtitulo = "Para abrir la categoría de adultos",
            )
        }
    }
}
