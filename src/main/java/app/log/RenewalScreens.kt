package app.log

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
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
import app.ui4.ButtonStyle as ButtonVariant
import app.ui4.ActionLine as NoticeAction
import app.ui4.optionList as NoticeActions
import ui.ImmersiveMode
import ui.NoticeButton
import app.ui4.backgroundOverlay as Scrim
import ui.ServiceExpiryDialog
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// The renewal reminders and their follow-up screens, apart from the activation screen so they
// build without the activation view model.
@Composable
fun RenewalScreen(
    estado: ReminderState,
    onEntendido: () -> Unit,
    onMasTarde: () -> Unit,
    onQuieroRenovar: () -> Unit,
    onBajaConfirmada: () -> Unit,
    onSigueSinRenovarVisto: () -> Unit,
    onCerrar: () -> Unit
) {
    // The key-less remember keeps this sub-state when estado changes. A screen already in Sent or
    // Confirm stays there even if the reminder type changes.
    var subEstado by remember { mutableStateOf<RenewalState>(RenewalState.Idle) }
    ImmersiveMode()
    val fechaRaw = when (estado) {
        is ThirtyDayReminder -> estado.expiresAt
        is FifteenDayReminder -> estado.expiresAt
        is ContinuesWithoutRenewal -> estado.expiresAt
    }
    // Parsed in the device's zone and shown as day/month, e.g. the 5th of March becomes "05/03". A
    // date that does not parse shows "--/--" instead of failing.
    val fecha = RenewalDateUtils.parseDate(fechaRaw, ZoneId.systemDefault())
        ?.format(DateTimeFormatter.ofPattern("dd/MM")) ?: "--/--"

    when (subEstado) {
        RenewalState.Idle -> when (estado) {
            is ThirtyDayReminder -> RenewalReminderDialog(
                days = estado.days,
                fecha = fecha,
                actions = listOf(
                    NoticeAction("Entendido", ButtonVariant.CRISTAL, onEntendido),
                    NoticeAction("Quiero renovar", ButtonVariant.PRINCIPAL) {
                        // The parent is notified first, then the screen switches to the sent
                        // confirmation. Its "Volver al inicio" calls onCerrar.
                        onQuieroRenovar()
                        subEstado = RenewalState.Sent
                    }
                ),
                onBack = onEntendido,
                testTag = "renovacion-30"
            )
            is FifteenDayReminder -> RenewalReminderDialog(
                days = estado.days,
                fecha = fecha,
                actions = listOf(
                    NoticeAction("Quiero renovar", ButtonVariant.PRINCIPAL) {
                        onQuieroRenovar()
                        subEstado = RenewalState.Sent
                    },
                    NoticeAction("No voy a renovar", ButtonVariant.CRISTAL) { subEstado = RenewalState.Confirm },
                    NoticeAction("Decidir más tarde", ButtonVariant.CRISTAL, onMasTarde)
                ),
                onBack = onMasTarde,
                testTag = "renovacion-15"
            )
            is ContinuesWithoutRenewal -> InfoScreen(
                title = "Tu servicio vence el $fecha",
                message = when (estado.days) {
                    // 0 and 1 get their own wording ("hoy", singular "día"). Every other value
                    // uses the plural form with the number.
                    0 -> "Tu cuenta sigue sin renovar y se bloquea hoy."
                    1 -> "Tu cuenta sigue sin renovar y falta 1 día para bloquearse."
                    else -> "Tu cuenta sigue sin renovar y faltan ${estado.days} días para bloquearse."
                },
                accent = Accent.AMBAR,
                primaryLabel = "Entendido",
                onPrimaryAction = onSigueSinRenovarVisto,
                testTag = "renovacion-sigue-sin-renovar"
            )
        }
        // Back returns to the 15-day reminder. Confirming notifies the parent before the
        // registered-cancellation screen is shown.
        RenewalState.Confirm -> ConfirmCancelDialog(fecha, { subEstado = RenewalState.Idle }, {
            onBajaConfirmada()
            subEstado = RenewalState.CancellationConfirmed
        })
        // The test tag differs from RenewalSentScreen's, so the two entry points can be told apart
        // in tests.
        RenewalState.Sent -> InfoScreen("Solicitud de renovación enviada", "Te contactarán para renovar el servicio antes del $fecha.", Accent.MENTA, "Volver al inicio", onCerrar, "renovacion-enviada")
        RenewalState.CancellationConfirmed -> InfoScreen("Tu solicitud ha quedado registrada", "Tu servicio terminará el $fecha. Si cambias de idea, puedes pedir la renovación desde Mi cuenta.", Accent.MENTA, "Volver al inicio", onCerrar, "renovacion-baja-registrada")
    }
}

@Composable
fun RenewalSentScreen(fechaVencimiento: String, onCerrar: () -> Unit) {
    ImmersiveMode()
    val fecha = RenewalDateUtils.parseDate(fechaVencimiento, ZoneId.systemDefault())
        ?.format(DateTimeFormatter.ofPattern("dd/MM")) ?: "--/--"
    InfoScreen("Solicitud de renovación enviada", "Te contactarán para renovar el servicio antes del $fecha.", Accent.MENTA, "Volver", onCerrar, "renovacion-enviada-mi-cuenta")
}

@Composable
private fun RenewalReminderDialog(days: Int, fecha: String, actions: List<NoticeAction>, onBack: () -> Unit, testTag: String) {
    // Back runs the same callback as the reminder's dismissive action: Entendido for 30 days,
    // Decidir más tarde for 15 days.
    BackHandler { onBack() }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Scrim(alpha = 0.78f)
        ServiceExpiryDialog(
            accent = Accent.AMBAR,
            label = "SERVICIO",
            title = "Tu servicio vence el $fecha",
            message = "Si quieres seguir viendo, pide la renovación y te contactarán.",
            maxWidthDp = 470,
            verticalPadding = 24.dp,
            content = { DaysBadge(days) },
            actions = { NoticeActions(actions, testTag) }
        )
    }
}

@Composable
private fun InfoScreen(title: String, message: String, accent: Accent, primaryLabel: String, onPrimaryAction: () -> Unit, testTag: String) {
    // Back runs the single primary action, so it behaves exactly like the button.
    BackHandler { onPrimaryAction() }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Scrim(alpha = 0.78f)
        ServiceExpiryDialog(
            accent = accent,
            label = "SERVICIO",
            title = title,
            message = message,
            maxWidthDp = 470,
            verticalPadding = 24.dp,
            actions = { NoticeButton(primaryLabel, onPrimaryAction, testTag) }
        )
    }
}

@Composable
private fun ConfirmCancelDialog(fecha: String, onBack: () -> Unit, onConfirm: () -> Unit) {
    // The typed text is local to this dialog and starts empty each time the dialog enters
    // composition.
    var text by remember { mutableStateOf("") }
    // Trimmed and case-insensitive, so " baja " or "Baja" enables the confirm action. Any other
    // text leaves it disabled.
    val cancelEnabled = text.trim().equals("BAJA", ignoreCase = true)
    val focus = remember { PendingResultGate() }

    BackHandler { onBack() }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Scrim(alpha = 0.78f)
        ServiceExpiryDialog(
            accent = Accent.ROJO,
            label = "SERVICIO",
            title = "Confirmar que no vas a renovar",
            message = "Tu servicio terminará el $fecha. Para confirmarlo, escribe BAJA.",
            maxWidthDp = 560,
            accentColor = Accent.ROJO.color,
            verticalPadding = 22.dp,
            content = { ConfirmationInput(value = text, onValueChange = { text = it }, focus = focus) },
            actions = { ConfirmCancelActions(onBack = onBack, focus = focus, confirmEnabled = cancelEnabled, onConfirm = onConfirm) }
        )
    }
}
