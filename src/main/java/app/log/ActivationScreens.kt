/*
 * Drives the activation-code screen by reading the ActivationViewModel's state flows and turning
 * them into inputs for the keypad in ActivationCodeInput. Key presses, backspace and submit go
 * back to the view model only while no check is running and no retryable error is shown. When
 * uiState becomes SuccessState, the screen calls the navigation callback. Pressing back opens an
 * exit confirmation that finishes the hosting Activity.
 */
package app.log

import activation.ActivationKeypad
import activation.Error as ErrorState
import activation.SingleKey as SuccessState
import activation.SpecialKeyA.SUBMITTING as CheckingState
import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dorvivik.core.network.central.CentralError
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.feature.activation.ActivationViewModel
import membership.renewal.ContinuesWithoutRenewal
import membership.renewal.FifteenDayReminder
import membership.renewal.ReminderState
import membership.renewal.RenewalDateUtils
import membership.renewal.ThirtyDayReminder
import renewal.ConfirmCancelActions
import renewal.ConfirmationInput
import renewal.DaysBadge
import renewal.RenewalState
import app.ui4.PendingResultGate
import ui.Accent
import app.ui4.MarcaActual
import app.ui4.ButtonStyle as ButtonVariant
import app.ui4.ConfirmDialog
import ui.ImmersiveMode
import ui.LocalErrorScreenHost
import app.ui4.ActionLine as NoticeAction
import ui.NoticeActions
import ui.NoticeButton
import app.ui4.backgroundOverlay as Scrim
import ui.ServiceExpiryDialog
import ui.rememberErrorReporter
import app.ui4.puedeEnviarAhora as rememberReportAvailable
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import app.ui4.ColorUtils

/**
 * Stateful entry point that gets its view model from Hilt by default, while tests or previews can
 * pass one in; onNavigateToSuccess may run again each time uiState changes to a new SuccessState
 * value.
 */
@Composable
fun ActivationScreen(
    onNavigateToSuccess: () -> Unit,
    model: ActivationViewModel = hiltViewModel()
) {
    // Collection is lifecycle-aware, so updates pause while the lifecycle is below STARTED and
    // recomposition then uses the last value seen.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val codeInput by model.codeInput.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Kept in remember, not rememberSaveable, so an open exit dialog closes again after a
    // configuration change; confirming it does nothing when the context is not an Activity.
    var showExitDialog by remember { mutableStateOf(false) }

    // Atrás abre la confirmación de salida
    BackHandler(enabled = !showExitDialog) { showExitDialog = true }

    // Navegar a SuccessState
    LaunchedEffect(uiState) {
        // The effect restarts on every new uiState value, so any other state simply does nothing.
        if (uiState is SuccessState) onNavigateToSuccess()
    }

    // A safe cast gives null for every non-error state, so error is null too.
    val errorState = uiState as? ErrorState
    val error = errorState?.error
    val proximaComprobacionMs by model.proximaComprobacionMs.collectAsStateWithLifecycle()
    // Equality, not a type check, because CheckingState is a single enum entry.
    val comprobando = uiState == CheckingState
    // Both optional actions below depend on this; a non-retryable error leaves them null.
    val canRetry = error != null && error.isRetryable
    val errorScreenHost = LocalErrorScreenHost.current
    val reportar = rememberErrorReporter()
    val pantalla = PantallaDeError.ACTIVACION_CENTRAL
    // The report-availability check is keyed by the screen's type, so it always refers to the same
    // constant screen.
    val puedeReportar = rememberReportAvailable(pantalla.tipo)

    Box(modifier = Modifier.fillMaxSize()) {
        // Every input callback runs the same guard: while checking, or while a retryable error is
        // shown, taps are ignored. With no error, or a non-retryable one, taps reach the model.
        ActivationCodeInput(
            codigo = codeInput,
            error = error,
            comprobando = comprobando,
            onTecla = { tecla -> if (!comprobando && error?.isRetryable != true) model.onCharAppended(tecla) },
            onBorrar = { if (!comprobando && error?.isRetryable != true) model.onBackspace() },
            onActivar = { if (!comprobando && error?.isRetryable != true) model.onSubmit() },
            proximaComprobacionMs = proximaComprobacionMs,
            onVerPantallaError = if (canRetry && errorScreenHost != null) {
                { errorScreenHost.show(pantalla) }
            } else {
                // Passing null here gives the keypad no handler to open the error screen.
                null
            },
            onReportar = if (canRetry && puedeReportar) {
                { reportar(pantalla to error) }
            } else {
                // Passing null gives the keypad no report handler.
                null
            }
        )

        // Salir — gate támbien desde aquí (pantalla de activación); si sale, cierra la app.
        ConfirmDialog(
            visible = showExitDialog,
            titulo = "¿Salir de ${ColorUtils.currentThemeName()}?",
            onDismiss = { showExitDialog = false },
            onConfirm = { (context as? Activity)?.finish() }
        )
    }
}

/**
 * Stateless pass-through that forwards every argument unchanged to ActivationKeypad.
 */
@Composable
fun ActivationCodeInput(
    codigo: String,
    error: CentralError?,
    comprobando: Boolean,
    onTecla: (Char) -> Unit,
    onBorrar: () -> Unit,
    onActivar: () -> Unit,
    proximaComprobacionMs: Long?,
    onVerPantallaError: (() -> Unit)?,
    onReportar: (() -> Unit)?
) {
    // Resets the ambient text style to the default, so the keypad does not take on the style of an
    // enclosing Material text scope.
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default) {
        ActivationKeypad(
            codigo = codigo,
            comprobando = comprobando,
            onTecla = onTecla,
            onBorrar = onBorrar,
            onActivar = onActivar,
            error = error,
            onVerPantallaError = onVerPantallaError,
            onReportar = onReportar,
            proximaComprobacionMs = proximaComprobacionMs
        )
    }
}
