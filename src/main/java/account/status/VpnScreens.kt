/*
 * Wraps app content in a full-screen VPN reconnect overlay and runs the recovery screen shown
 * inside it. The overlay fades in while the tunnel is not Connected, or has been lost for at least
 * 8 seconds. The indicator polls the clock every second and network capabilities every two
 * seconds. From the state, elapsed times, connectivity and a failed-attempt counter it derives a
 * cause, then a tone, icon, message, recovery action and help target. With auto-reconnect on, it
 * schedules reconnects whose delay grows by 2 s per failed attempt, while requestReconnect
 * restarts the timers and either requests VPN permission through the result launcher or reconnects
 * at once.
 */
package account.status

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.SystemClock
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import com.dorvivik.feature.vpn.presentation.VpnViewModel
import com.dorvivik.core.network.panel.avisos.DetalleDelAviso
import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import app.vpn3.CausaTunel
import connection.MessageAction
import connection.Tone
import connection.messageFor
import connection.tunnelLostSince
import java.util.Locale
import kotlinx.coroutines.delay
import recovery.RecoveryAction
import recovery.RecoveryGuide
import recovery.autoReconnectEnabled
import app.ui4.MostrarObjetivo as AvisoDialog
import app.ui4.confirmDialog as ConfirmDialog
import ui.ErrorActions
import ui.ErrorIcon
import app.ui4.ConfirmDialog as ExitDialog
import ui.FullScreenError
import ui.LocalHelpCenter
import androidx.compose.ui.graphics.Color.Companion.Black as ScrimColor
import app.ui4.MarcaActual
import app.ui4.puedeEnviarAviso as hasAviso
import app.ui4.puedeEnviarAhora as hasErrorScreenAviso
import ui.rememberOpenAviso
import vpn.ConnectionInfo
import vpn.VpnState
import app.ui4.ColorUtils

/** Acción para volver a activar este dispositivo con otro código; null si no está disponible. */
val DefaultVpnState = staticCompositionLocalOf<(() -> Unit)?> { null }

/**
 * Draws the content with the indicator layered above it; the content is skipped only while
 * connecting with the player active, and the indicator is shown whenever connecting is true.
 */
@Composable
fun VpnStatusOverlay(
    vpnState: ConnectionInfo,
    onReconnect: (Boolean) -> Unit,
    isPlayerActive: Boolean = false,
    content: @Composable () -> Unit
) {
    val connectingSince = tunnelLostSince.collectAsState()
    // The clock ticks once a second only while a loss time is set; the effect restarts on every
    // change of that value, and its loop ends once the value becomes null.
    val now = remember { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    LaunchedEffect(connectingSince.value) {
        while (connectingSince.value != null) {
            now.longValue = SystemClock.elapsedRealtime()
            delay(1_000L)
        }
    }
    val lostAt = connectingSince.value
    // El túnel lleva caído al menos 8 s.
    val lostTooLong = lostAt != null && now.longValue - lostAt >= 8_000L
    val state = vpnState.state
    val notConnected = state != VpnState.Connected
    val connecting = notConnected || lostTooLong
    // ConfigMissing wins over serverUnreachable, and both win over the lowercase state name.
    val connectingLabel = when {
        state == VpnState.ConfigMissing -> "config-missing"
        vpnState.serverUnreachable -> "servidor-inalcanzable"
        else -> state.toString().lowercase(Locale.ROOT)
    }
    val lastTrack = remember { mutableStateOf(0L) }
    val lastLabel = remember { mutableStateOf("") }
    // Records the time and label only on the switch into a not-connected state, so they keep the
    // values from the start of that outage.
    LaunchedEffect(notConnected) {
        if (notConnected) {
            lastTrack.value = SystemClock.elapsedRealtime()
            lastLabel.value = connectingLabel
        }
    }
    // Clears the recorded values when the overlay leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            lastTrack.value = 0L
            lastLabel.value = ""
        }
    }
    Box(modifier = Modifier.fillMaxSize()) {
        // Con el reproductor activo y la conexión caída no se pinta el contenido.
        if (connecting && isPlayerActive) {
        } else {
            content()
        }
        // Fades in over 200 ms and out over 300 ms.
        AnimatedVisibility(
            visible = connecting,
            enter = fadeIn(animationSpec = tween(200)),
            exit = fadeOut(animationSpec = tween(300))
        ) {
            DefaultVpnReconnectIndicator(vpnState = vpnState, onReconnect = onReconnect)
        }
    }
}

@Composable
fun DefaultVpnReconnectIndicator(
    vpnState: ConnectionInfo,
    onReconnect: (Boolean) -> Unit
) {
    val ctx = LocalContext.current
    val vpnViewModel = hiltViewModel<VpnViewModel>()
    // As the screen opens it connects by itself; keyed on vpnEnabled, so a view model made with the
    // screen acts again once it has read the tunnel's configuration.
    LaunchedEffect(vpnViewModel.uiState.collectAsState().value.vpnEnabled) { vpnViewModel.alAbrirse() }
    val onActivateAgain = DefaultVpnState.current
    val helpCenter = LocalHelpCenter.current
    // startedAt is reset by every manual retry and measures how long the current attempt has
    // lasted, while shownAt stays fixed at first composition and drives the reactivation hint.
    val startedAt = remember { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    val shownAt = remember { SystemClock.elapsedRealtime() }
    val showActivateConfirm = remember { mutableStateOf(false) }
    val showAviso = remember { mutableStateOf(false) }
    val tipo = TipoDeAviso.CONEXION
    val hasScreenAviso = hasErrorScreenAviso(tipo)
    val openAviso = rememberOpenAviso()
    // Help is offered if either a general notice or an error-screen notice exists for the
    // connection type.
    val hasAnyAviso = hasAviso(tipo) || hasScreenAviso
    val now = remember { mutableLongStateOf(startedAt.longValue) }
    // The first tick lands one second after composition, so now starts equal to startedAt.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1_000L)
            now.longValue = SystemClock.elapsedRealtime()
        }
    }
    // Starts as online until the first poll; a missing ConnectivityManager, no active network or
    // no internet capability all read as offline.
    var hasInternet by remember { mutableStateOf(true) }
    LaunchedEffect(Unit) {
        val connectivity = ctx.getSystemService(ConnectivityManager::class.java)
        while (true) {
            val capabilities = connectivity?.getNetworkCapabilities(connectivity.activeNetwork)
            hasInternet = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            delay(2_000L)
        }
    }
    // Momento en que empezó a faltar la configuración; 0 si no falta.
    val configMissingSince = remember { mutableLongStateOf(0L) }
    val state = vpnState.state
    val serverUnreachable = vpnState.serverUnreachable
    // Stamps the time the state became ConfigMissing, and any other state clears it back to 0.
    LaunchedEffect(state) {
        configMissingSince.longValue =
            if (vpnState.state == VpnState.ConfigMissing) SystemClock.elapsedRealtime() else 0L
    }
    val failedAttempts = remember { mutableIntStateOf(0) }
    val wasOnline = remember { mutableStateOf(true) }
    // Failures are forgiven only on an offline-to-online transition, not while the device stays
    // online.
    LaunchedEffect(hasInternet) {
        if (hasInternet && !wasOnline.value) {
            failedAttempts.intValue = 0
        }
        wasOnline.value = hasInternet
    }
    val retrying = remember { mutableStateOf(false) }
    // A retry flag clears itself after 3 s, which ends the spinner and the "Reintentando ahora…"
    // subtitle.
    LaunchedEffect(retrying.value) {
        if (retrying.value) {
            delay(3_000L)
            retrying.value = false
        }
    }
    val busy = state == VpnState.Connecting || state == VpnState.Disconnecting
    // Example: missing since 5_000 ms and now at 9_500 ms gives 4_500 ms, so the setup cause
    // applies; at 8_000 ms it would not yet.
    val needsSetup = configMissingSince.longValue > 0L &&
        now.longValue - configMissingSince.longValue >= 4_000L
    val isPermDenied = state == VpnState.PermissionRequired
    val canReach = hasInternet
    val failures = failedAttempts.intValue
    // Causes are checked in priority order, so missing configuration hides a missing permission,
    // and both hide a lack of internet.
    val cause = when {
        needsSetup -> CausaTunel.SIN_CONFIGURACION
        isPermDenied -> CausaTunel.SIN_PERMISO
        !canReach -> CausaTunel.SIN_INTERNET
        // An unreachable server counts as the provider not responding only after 3 failures;
        // before that it stays CORTADA.
        serverUnreachable && failures >= 3 -> CausaTunel.PROVEEDOR_NO_RESPONDE
        else -> CausaTunel.CORTADA
    }
    val disconnectedFor = now.longValue - startedAt.longValue
    // Only a plain cut less than 20 s into the current attempt is shown calmly; every other cause
    // is immediately TARDANDO.
    val tone = if (cause == CausaTunel.CORTADA && disconnectedFor < 20_000L) Tone.TRANQUILA else Tone.TARDANDO
    // Logger permanente del overlay: una línea por cada cambio de causa, fase (el tono), estado, intentos, reintento
    // en vuelo o internet; un cambio del último error solo no escribe nada.
    LaunchedEffect(cause, tone, state, failedAttempts.intValue, retrying.value, hasInternet) {
        android.util.Log.w("ETV_VPN_OVERLAY", "causa=$cause fase=$tone estado=$state intentos=${failedAttempts.intValue} " +
            "enVuelo=${retrying.value} internet=$hasInternet lastError=${vpnState.error ?: "-"}")
    }
    if (autoReconnectEnabled.collectAsState().value) {
        // The effect restarts on any change of cause, busy or the counter, cancelling a pending
        // delay. Example: 0 failures waits 2 s, 2 failures waits 6 s, then calls
        // onReconnect(false).
        LaunchedEffect(cause, busy, failedAttempts.intValue) {
            if (!busy && state != VpnState.Connected &&
                (cause == CausaTunel.CORTADA || cause == CausaTunel.PROVEEDOR_NO_RESPONDE)
            ) {
                delay(2_000L * (failedAttempts.intValue + 1))
                onReconnect(false)
            }
        }
    }
    // Only RESULT_OK reconnects; a refused permission leaves the overlay as it was.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            onReconnect(true)
        }
    }
    val showExitDialog = remember { mutableStateOf(false) }
    // Back opens the exit dialog only when no other dialog is open, so back inside those dialogs
    // is left to them.
    BackHandler(enabled = !showExitDialog.value && !showActivateConfirm.value && !showAviso.value) {
        showExitDialog.value = true
    }
    // Counts a failure each time one of these keys changes while the tunnel is idle, the server is
    // unreachable and the device is online, which feeds both the 3-failure cause and the backoff.
    LaunchedEffect(cause, tone, state, serverUnreachable) {
        if (!busy && vpnState.serverUnreachable && hasInternet) {
            failedAttempts.intValue += 1
        }
    }
    val message = messageFor(cause, tone)
    val messageAction = message.action
    val icon = when (cause) {
        CausaTunel.CORTADA -> ErrorIcon.CONEXION
        CausaTunel.SIN_INTERNET -> ErrorIcon.SIN_RED
        CausaTunel.SIN_PERMISO, CausaTunel.SIN_CONFIGURACION -> ErrorIcon.CANDADO
        CausaTunel.PROVEEDOR_NO_RESPONDE -> ErrorIcon.PROVEEDOR
    }
    // The activate-again button has no label when no activation action is provided.
    var actionLabel: String? =
        if (messageAction == MessageAction.ACTIVAR_DE_NUEVO && onActivateAgain == null) null else message.button
    // Tras 3 minutos sin recuperar la conexión se sugiere activar de nuevo el dispositivo.
    val suggestReactivation = if (onActivateAgain != null) {
        val sinceShown = now.longValue - shownAt
        (cause == CausaTunel.CORTADA || cause == CausaTunel.PROVEEDOR_NO_RESPONDE) && sinceShown >= 180_000L
    } else {
        false
    }
    val errorScreen = PantallaDeError.deLaConexion(cause)
    // Only missing configuration with an activation action available maps to ACTIVAR; everything
    // except a missing permission otherwise falls back to restarting the app.
    val recoveryAction = when (cause) {
        CausaTunel.SIN_PERMISO -> RecoveryAction.DAR_PERMISO
        CausaTunel.SIN_CONFIGURACION ->
            if (onActivateAgain != null) RecoveryAction.ACTIVAR else RecoveryAction.REINICIAR_LA_APP
        else -> RecoveryAction.REINICIAR_LA_APP
    }
    // An error-screen notice takes priority and opens directly, while a general notice opens the
    // in-place dialog instead.
    val onHelp: (() -> Unit)? = if (hasScreenAviso) {
        { openAviso(errorScreen) }
    } else if (hasAnyAviso) {
        { showAviso.value = true }
    } else {
        null
    }
    // The restart branch relaunches the app's own launch intent in a cleared task; if the package
    // has no launch intent, nothing happens.
    val onPrimary: () -> Unit = {
        when (recoveryAction) {
            RecoveryAction.ACTIVAR -> onActivateAgain?.invoke()
            RecoveryAction.DAR_PERMISO ->
                requestReconnect(ctx, launcher, onReconnect, startedAt, failedAttempts, retrying)
            else -> {
                ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)?.let { intent ->
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    ctx.startActivity(intent)
                }
            }
        }
    }
    val showGuide = helpCenter != null && helpCenter.hasGuide(RecoveryGuide.CONEXION_CIFRADA)
    val actions = ErrorActions(recoveryAction, onPrimary, onHelp, showGuide = showGuide)
    Box(modifier = Modifier.fillMaxSize()) {
        // The error screen is removed while either dialog is up, so only the dialog and its scrim
        // are drawn.
        if (!showActivateConfirm.value && !showAviso.value) {
            val title = message.title
            val subtitle = if (retrying.value) "Reintentando ahora…" else message.message
            // Unless the message's own action is REINTENTAR, the label is replaced with
            // "Reintentar", overriding the null set above.
            if (messageAction != MessageAction.REINTENTAR) {
                actionLabel = "Reintentar"
            }
            // Retry goes through the same path as the permission action, resetting the timers and
            // counter.
            val onRetry: () -> Unit = {
                requestReconnect(ctx, launcher, onReconnect, startedAt, failedAttempts, retrying)
            }
            val onOpenSettings: () -> Unit = {
                ctx.startActivity(Intent(Settings.ACTION_VPN_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            val help = if (suggestReactivation) {
                "Si este dispositivo se ha desvinculado de tu cuenta, tendrás que activarlo de nuevo con un código."
            } else {
                message.help
            }
            FullScreenError(
                icon,
                title,
                subtitle,
                actionLabel,
                onRetry,
                onOpenSettings,
                helpText = help,
                isLoading = retrying.value,
                calm = tone == Tone.TRANQUILA && !suggestReactivation,
                secondaryLabel = if (suggestReactivation) "Activar de nuevo" else null,
                onSecondary = { showActivateConfirm.value = true },
                actions = actions,
            )
        }
        if (showAviso.value) {
            // An opaque black scrim covers the whole screen behind the dialog.
            Box(modifier = Modifier.fillMaxSize().background(ScrimColor, RectangleShape))
            // The lowercase cause name is passed to the notice as its network detail.
            val screenName = cause.name.lowercase(Locale.ROOT)
            val detalle = DetalleDelAviso(red = screenName)
            val objetivo = ObjetivoDeAviso(tipo, "", "Conexión cifrada", detalle = detalle)
            AvisoDialog(objetivo, { showAviso.value = false })
        }
        if (showActivateConfirm.value) {
            Box(modifier = Modifier.fillMaxSize().background(ScrimColor, RectangleShape))
            ConfirmDialog(
                "ACTIVACIÓN · ESTE DISPOSITIVO",
                "¿Activar con otro código?",
                "Este dispositivo se desvinculará de tu cuenta y dejará libre su plaza. Se borrarán su contenido y su historial. Si es el dispositivo principal, otro pasará a serlo.",
                "Continuar",
                {
                    // Closes the confirmation before invoking activation, so the dialog is gone
                    // even if the action navigates away.
                    showActivateConfirm.value = false
                    onActivateAgain?.invoke()
                },
                { showActivateConfirm.value = false },
            )
        }
        // Always composed, with visibility taken from the flag; confirming finishes the activity
        // only when the context is an Activity.
        ExitDialog(
            showExitDialog.value,
            "¿Salir de ${ColorUtils.currentThemeName()}?",
            { showExitDialog.value = false },
            { (ctx as? Activity)?.finish() },
        )
    }
}

/**
 * Reinicia el recuento y vuelve a conectar: si falta el permiso de VPN lo pide con [launcher];
 * si ya está concedido, reconecta directamente.
 */
fun requestReconnect(
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    onReconnect: (Boolean) -> Unit,
    startedAt: MutableLongState,
    failedAttempts: MutableIntState,
    retrying: MutableState<Boolean>,
) {
    // Resetting startedAt makes the tone calm again for the next 20 s, and zeroing the counter
    // resets the backoff delay to 2 s.
    startedAt.longValue = SystemClock.elapsedRealtime()
    failedAttempts.intValue = 0
    retrying.value = true
    // prepare returns null when permission is already granted; otherwise the system consent screen
    // is launched, and the reconnect happens in the launcher callback on RESULT_OK.
    val intent = VpnService.prepare(context)
    if (intent != null) {
        launcher.launch(intent)
        return
    }
    onReconnect(true)
}
