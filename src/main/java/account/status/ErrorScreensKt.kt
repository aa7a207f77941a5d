/*
 * Full-screen Compose notices shown for account and app states: the app restarted, the line is
 * inactive, the code was revoked, or the service expired. The three account screens follow the
 * same pattern. Each keeps a local exit-confirmation flag that gates its BackHandler and drives
 * its ConfirmDialog, and reads a state and retry pair from rememberUpdateStatus for its CheckKind.
 * Each then shows a MessageDialog whose message comes from statusText. The "Notificar incidencia"
 * action is built only when puedeEnviarAhora allows a SERVICIO notice.
 */
package account.status

import activation.ErrorNoticeAction
import activation.KeyActionHandler
import activation.ErrorNavigationAction as RestartAppAction
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import app.boot.AppExit
import app.retry.AccountSource
import app.retry.ErrorAction
import app.account.ui.StateSetter
import app.ui4.AppColorsRed as Tono
import app.ui4.ChipModel
import app.ui4.ConfirmDialog
import app.ui4.DefaultTextStyle
import app.ui4.MessageDialog
import app.ui4.ToggleOption
import app.ui4.dialogCard
import app.ui4.MarcaActual
import app.ui4.puedeEnviarAhora
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import ui.rememberEnviarIncidencia
import app.ui4.ThemeColors
import app.ui4.ColorUtils

@Composable
fun showAppRestarted(
    visible: Boolean,
    onDismiss: () -> Unit
) {
    // Returning before any remember or effect means nothing is composed while hidden, so focus is
    // requested afresh each time the notice appears.
    if (!visible) return
    ToggleOption(true)
    val focusRequester = remember { FocusRequester() }
    // The effect runs once per entry into composition. Requesting focus is what lets the focusable
    // Box below receive key events at all.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
    val focusModifier = Modifier.fillMaxSize()
        .background(ThemeColors.background, RectangleShape)
        .focusRequester(focusRequester)
        .focusable()
    // Keyed on onDismiss so that a new dismiss callback rebuilds the handler instead of keeping a
    // stale one.
    val keyHandler = remember(onDismiss) { KeyActionHandler(7, onDismiss) }
    // Cualquier pulsación que el manejador reconozca cierra el aviso.
    Box(
        focusModifier.onKeyEvent(keyHandler),
        contentAlignment = Alignment.Center
    ) {
        dialogCard(
            Tono.MENTA,
            "LA APLICACI\u00d3N SE HA REINICIADO",
            "La aplicación se cerró de forma inesperada y se ha vuelto a abrir.",
            null
        ) {
            // Contenido de la tarjeta del aviso de reinicio.
            Text("Pulsa OK o Atrás para continuar.", color = Color.White, fontSize = 12.sp)
        }
    }
}

@Composable
fun showLineInactive() {
    val context = LocalContext.current
    val showExitDialog = remember { mutableStateOf(false) }
    // Back handling is enabled only while the exit confirmation is hidden, so a Back press with
    // the dialog open is not caught here.
    BackHandler(!showExitDialog.value, remember { StateSetter(showExitDialog, 29) })
    val kind = CheckKind.BLOQUEADO
    // The pair gives the current status and a function that reruns the check; the retry button
    // calls that function.
    val (state, retry) = rememberUpdateStatus(kind)
    val canNotify = puedeEnviarAhora(TipoDeAviso.SERVICIO)
    val sendNotice = rememberEnviarIncidencia()
    val binding = DefaultTextStyle.defaultStyle.current
    val pantalla = kind.pantalla
    Box(Modifier.fillMaxSize()) {
        // statusText can return null, in which case the dialog gets an empty message.
        val message = statusText(state) ?: ""
        val onRetry = remember(retry) { { retry() } }
        val onExit = remember(context) { { AppExit.exitApp(context) } }
        val onRestart = remember(binding) { RestartAppAction(binding, pantalla, 3) }
        // When sending is not allowed, onNotice is null. The extra label is then null, and
        // onExtra's safe call does nothing.
        val onNotice = if (canNotify) {
            remember(sendNotice) { ErrorNoticeAction(sendNotice, pantalla) }
        } else {
            null
        }
        MessageDialog(
            ChipModel.PROVEEDOR,
            "Tu línea no está activa",
            message,
            "Reintentar",
            onRetry,
            onExit,
            secundario = "Reiniciar la app",
            onSecundario = onRestart,
            extra = if (onNotice != null) "Notificar incidencia" else null,
            onExtra = { onNotice?.invoke() }
        )
        // Visibility follows showExitDialog, and the title re-reads currentThemeName on every
        // recomposition.
        ConfirmDialog(
            showExitDialog.value,
            "¿Salir de " + ColorUtils.currentThemeName() + "?",
            remember { ExitDialogToggle(showExitDialog, 0) },
            remember(context) { { AppExit.exitApp(context) } }
        )
    }
}

@Composable
fun showRevokedCode(
    onActivateNewCode: () -> Unit
) {
    val context = LocalContext.current
    val showExitDialog = remember { mutableStateOf(false) }
    // Same gating as the inactive-line screen: Back is handled here only while the confirmation is
    // closed.
    BackHandler(!showExitDialog.value, remember { ExitDialogToggle(showExitDialog, 3) })
    val (state, retry) = rememberUpdateStatus(CheckKind.REVOCADO)
    val canNotify = puedeEnviarAhora(TipoDeAviso.SERVICIO)
    val sendNotice = rememberEnviarIncidencia()
    val pantalla = PantallaDeError.CUENTA_REVOCADA
    Box(Modifier.fillMaxSize()) {
        // listOfNotNull drops a null status, so no trailing blank line appears. If statusText
        // returns "X", the message is the fixed text, a newline, then "X". If it returns null,
        // only the fixed text remains.
        val message = listOfNotNull(
            "Activa este dispositivo con un código nuevo. Si tienes la aplicación en otro dispositivo, pídelo desde el principal (Multi-Dispositivos); si no, a tu administrador.",
            statusText(state)
        ).joinToString("\n")
        val onRetry = remember(retry) { { retry() } }
        val onExit = remember(context) { { AppExit.exitApp(context) } }
        val onNotice = if (canNotify) {
            // Keyed on state as well as sendNotice, so the notice action is rebuilt whenever the
            // status changes and never holds an outdated one.
            remember(sendNotice, state) { RevokedLambda(sendNotice, pantalla, state, 0) }
        } else {
            null
        }
        MessageDialog(
            ChipModel.CANDADO,
            "Tu código ha sido revocado",
            message,
            "Reintentar",
            onRetry,
            onExit,
            detail = "Si tienes la aplicación en otro dispositivo, pide un código de vinculación desde el principal (Multi-Dispositivos › Vincular dispositivo). Si no, pídelo a tu administrador.",
            secundario = "Tengo un código nuevo",
            onSecundario = onActivateNewCode,
            extra = if (onNotice != null) "Notificar incidencia" else null,
            onExtra = { onNotice?.invoke() }
        )
        // The exit confirmation works exactly as on the other screens and is driven by this
        // screen's own flag.
        ConfirmDialog(
            showExitDialog.value,
            "¿Salir de " + ColorUtils.currentThemeName() + "?",
            remember { ExitDialogToggle(showExitDialog, 4) },
            remember(context) { { AppExit.exitApp(context) } }
        )
    }
}

@Composable
fun showExpiredService(
    clientId: String?
) {
    val context = LocalContext.current
    val showExitDialog = remember { mutableStateOf(false) }
    BackHandler(!showExitDialog.value, remember { ExitDialogToggle(showExitDialog, 5) })
    // Only the status is used; the retry function is discarded because this screen offers no
    // retry.
    val state = rememberUpdateStatus(CheckKind.CADUCADO).first
    val binding = DefaultTextStyle.defaultStyle.current
    val canNotify = puedeEnviarAhora(TipoDeAviso.SERVICIO)
    val sendNotice = rememberEnviarIncidencia()
    val pantalla = PantallaDeError.CUENTA_CADUCADA
    Box(Modifier.fillMaxSize()) {
        val message = statusText(state) ?: ""
        // The primary label is null, so this no-op lambda is passed only to satisfy the parameter.
        val onPrimary = remember { {} }
        val onExit = remember(context) { { AppExit.exitApp(context) } }
        // The label exists only with a client ID. For clientId "123", detail becomes "ID de
        // cliente: 123"; for null, detail is null.
        val clientIdLabel = if (clientId != null) "ID de cliente:" else null
        val onRestart = remember(binding) { RestartAppAction(binding, pantalla, 4) }
        val onNotice = if (canNotify) {
            remember(sendNotice, state) { RevokedLambda(sendNotice, pantalla, state, 1) }
        } else {
            null
        }
        // The restart label appears only when a text style is present, though onRestart is always
        // built and passed.
        val accountEnabled = binding != null
        MessageDialog(
            ChipModel.CALENDARIO,
            "Tu servicio ha caducado",
            message,
            null,
            onPrimary,
            onExit,
            detail = clientIdLabel?.let { "$it $clientId" },
            secundario = if (accountEnabled) "Reiniciar la app" else null,
            onSecundario = onRestart,
            extra = if (onNotice != null) "Notificar incidencia" else null,
            onExtra = { onNotice?.invoke() }
        )
        // Shares showExitDialog with the BackHandler above. The flag is this composable's own
        // remembered state, so it is not shared with the other screens.
        ConfirmDialog(
            showExitDialog.value,
            "¿Salir de " + ColorUtils.currentThemeName() + "?",
            remember { ExitDialogToggle(showExitDialog, 6) },
            remember(context) { { AppExit.exitApp(context) } }
        )
    }
}
