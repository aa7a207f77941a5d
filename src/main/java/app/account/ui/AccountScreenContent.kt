/*
 * Renders the account screen as a full-size box with a header, a left column built from
 * accountState (expiry label, renewal notice, client ID) and a right column holding the connection
 * and application cards plus the About and logout buttons. The MutableState flags are shared with
 * the caller: buttons set them to true, and the overlays at the end of the box stay composed while
 * they hold true. Because invoke reads accountState.value directly, any change to that state
 * recomposes the labels that depend on it. sharedCardState and accountState are passed to both
 * cards, so they work on the same values.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.account.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.focus.FocusRequester
import app.log.RenewalSentScreen
import membership.renewal.ModoRuta
import membership.renewal.RenewalDateUtils
import app.ui4.Text as AppText
import app.ui4.ButtonStyle
import app.ui4.ColorPalette
import app.ui4.confirmDialog as ConfirmDialog
import app.ui4.Medidas
import app.ui4.PendingResultGate
import app.ui4.lineHeader as ScreenHeader
import com.dorvivik.core.network.panel.accountinfo.Expiry
import com.dorvivik.core.network.panel.accountinfo.TextosDeCuenta
import com.dorvivik.feature.profile.MiCuentaViewModel

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import app.ui4.ThemeColors
import app.ui4.ColorUtils
import app.ui4.Colores

/**
 * Vista principal del perfil del cliente.
 *
 * - Columna izquierda: estado del servicio (caducidad), aviso de renovación e ID de cliente.
 * - Columna derecha: tarjetas CONEXIÓN y APLICACIÓN con [Acerca de · Cerrar sesión].
 * - Overlays ([AboutScreen], RenewalSentScreen, logout confirm).
 */
class AccountScreenContent(
    val panelData: UpdateInfo,
    val vm: MiCuentaViewModel,
    val onSessionClose: () -> Unit,
    val banner: Anillo?,
    val todayEpochDay: Long,
    val onRenewClick: PendingResultGate,
    val accountState: State<MiCuentaUiState>,
    val focusReturn: MutableState<Boolean>,
    val isRenewInfoDialogVisible: MutableState<Boolean>,
    val connectionStatus: EstadoConexion,
    val isTrialMode: Boolean,
    val onConnectionClick: PendingResultGate,
    val onConnectionAction: () -> Unit,
    val sharedCardState: MutableState<Int>,
    val onAppAction: () -> Unit,
    val onExternalUrlRequest: (String) -> Unit,
    val onAboutClick: PendingResultGate,
    val onLogoutClick: PendingResultGate,
    val aboutVisible: MutableState<Boolean>,
    val isSessionDialogVisible: MutableState<Boolean>,
) {
    /**
     * The operator lets a caller compose the screen by calling the instance like a function, with
     * all inputs fixed at construction except the values read from the State and MutableState
     * holders.
     */
    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier.fillMaxSize()
                .background(ThemeColors.background, RectangleShape),
        ) {
            ScreenHeader("MI CUENTA")
            Column(
                modifier = Modifier.padding(start = Medidas.margenHorizontal, top = 75.dp).width(350.dp),
            ) {
                // The gauge and its 17 dp spacer appear only with a non-null banner; without one,
                // the status label starts right at the column top.
                if (banner != null) {
                    ExpiryGauge(banner)
                    Spacer(Modifier.height(17.dp))
                }
                AppText(
                    "ESTADO DEL SERVICIO", color = Colores.leyenda, fontSize = 8.5.sp,
                    fontFamily = FontFamily.Monospace, letterSpacing = 1.9.sp,
                )
                Spacer(Modifier.height(5.dp))

                // One system zone is used both to turn atIso into a calendar date and to count
                // days left, so the printed date and the expired, today or active wording agree on
                // the same local day.
                val zone = ZoneId.systemDefault()
                // Unlimited gets fixed text, a Date gets a dated sentence, and any other Expiry
                // value falls back to plain "Activo".
                val expiryLabel = when (val expiry = accountState.value.expiry) {
                    Expiry.Unlimited -> "Activo\nsin fecha de caducidad"
                    is Expiry.Date -> {
                        // runCatching turns an atIso that Instant.parse rejects into null, which
                        // leads to plain "Activo" instead of an exception during composition;
                        // monthValue runs 1 to 12, so a March date reads monthNames[2].
                        val formattedDate = runCatching {
                            Instant.parse(expiry.atIso)
                                .atZone(zone).toLocalDate()
                        }.getOrNull()?.let { date ->
                            "${date.dayOfMonth} de ${monthNames[date.monthValue - 1]} de ${date.year}"
                        }
                        if (formattedDate != null) {
                            // The sign of the result picks the wording: null keeps "Activo", -3
                            // gives "Caducado el", 0 gives "Caduca hoy," and 4 gives "Activo hasta
                            // el".
                            val daysLeft = TextosDeCuenta.diasQuedan(expiry.atIso, todayEpochDay, zone)
                            when {
                                daysLeft == null -> "Activo"
                                daysLeft < 0L -> "Caducado el\n$formattedDate"
                                daysLeft == 0L -> "Caduca hoy,\n$formattedDate"
                                else -> "Activo hasta el\n$formattedDate"
                            }
                        } else "Activo"
                    }
                    else -> "Activo"
                }
                AppText(
                    expiryLabel, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold,
                    lineHeight = 27.sp,
                )

                // A renewal message is built only when dias is non-null and between 0 and 30
                // inclusive and the panel mode is CON_RUTA; dias of 31 or -1 skips the whole
                // renewal block.
                val renewalDays = accountState.value.renovacion.dias
                val renewalMemory = accountState.value.renovacion.memoria
                val renewalMessage = if (renewalDays != null
                    && renewalDays in 0..30
                    && renewalMemory.panel == ModoRuta.CON_RUTA
                ) {
                    // Estado de la solicitud de renovación, por orden de declaración
                    when (renewalMemory.response.ordinal) {
                        // In the first response state the day count is phrased directly: 0 reads
                        // "vence hoy", 1 reads "vence mañana", and 5 reads "vence en 5 días".
                        0 -> when (renewalDays) {
                            0 -> "Tu servicio vence hoy"
                            1 -> "Tu servicio vence mañana"
                            else -> "Tu servicio vence en $renewalDays días"
                        }
                        // requestedAt is parsed in the system zone and shown as day/month; when
                        // parseDate returns null, the text shows "--/--".
                        1 -> {
                            val requestDate = RenewalDateUtils.parseDate(
                                renewalMemory.requestedAt, ZoneId.systemDefault(),
                            )
                                ?.format(DateTimeFormatter.ofPattern("dd/MM"))
                            "Solicitud enviada el ${requestDate ?: "--/--"} · te contactarán"
                        }
                        2 -> "Baja registrada"
                        // The fourth response state yields null, so nothing about renewal is shown
                        // even inside the 0 to 30 day window.
                        3 -> null
                        else -> throw NoWhenBranchMatchedException()
                    }
                } else null

                // The label, the message and the renew button all depend on a non-null message, so
                // miCuentaOfrece alone never shows the button.
                if (renewalMessage != null) {
                    Spacer(Modifier.height(13.dp))
                    AppText(
                        "RENOVACIÓN", color = Colores.leyenda, fontSize = 8.5.sp,
                        fontFamily = FontFamily.Monospace, letterSpacing = 1.9.sp,
                    )
                    Spacer(Modifier.height(4.dp))
                    AppText(
                        renewalMessage, color = ColorUtils.accent(), fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    if (accountState.value.renovacion.miCuentaOfrece) {
                        Spacer(Modifier.height(8.dp))
                        // Keyed only on vm, so the lambda keeps the isRenewInfoDialogVisible
                        // holder from the composition where vm was last new; it requests the
                        // renewal first and then opens the info dialog.
                        val renewAction = remember(vm) {
                            {
                                vm.pedirRenovacion()
                                isRenewInfoDialogVisible.value = true
                            }
                        }
                        // Cancelling the left move keeps focus from leaving the button toward the
                        // left edge.
                        AppButton(
                            "Quiero renovar", ButtonStyle.PRINCIPAL, renewAction,
                            Modifier.focusProperties { left = FocusRequester.Cancel }, onRenewClick,
                        )
                    }
                }

                // The client ID row and its hint are composed only when idDeCliente is non-null.
                accountState.value.idDeCliente?.let { clientUserId ->
                    Spacer(Modifier.height(17.dp))
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppText(
                            "ID DE CLIENTE", color = Colores.leyenda, fontSize = 8.5.sp,
                            fontFamily = FontFamily.Monospace, letterSpacing = 1.7.sp,
                        )
                        Spacer(Modifier.width(9.dp))
                        AppText(
                            clientUserId, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium,
                            fontFamily = FontFamily.Monospace, letterSpacing = 0.9.sp,
                        )
                    }
                    Spacer(Modifier.height(3.dp))
                    AppText(
                        "Facilítalo a tu administrador para cualquier gestión.", color = ColorPalette.Hint,
                        fontSize = 9.sp,
                    )
                }
            }

            // The column is aligned to the top-right corner and marked as a focus group, so its
            // cards and buttons form one group for directional focus.
            Column(
                modifier = Modifier.align(Alignment.TopEnd)
                    .padding(top = 75.dp, end = Medidas.margenHorizontal)
                    .width(462.dp)
                    .focusGroup(),
            ) {
                ValueText("CONEXIÓN")
                BorderedCard {
                    // Both cards receive the same sharedCardState and accountState holders, so a
                    // value written through one card is read by the other.
                    AccountScreenContent2(
                        connectionStatus, isTrialMode, vm, onConnectionClick, onConnectionAction,
                        sharedCardState, accountState, focusReturn,
                    )
                }
                Spacer(Modifier.height(13.dp))

                ValueText("APLICACIÓN")
                BorderedCard {
                    // A new AccountSettingsLambda is built on every recomposition of this block
                    // and invoked at once with the current arguments.
                    AccountSettingsLambda(
                        panelData, isTrialMode, onAppAction, onExternalUrlRequest, sharedCardState, accountState,
                    )()
                }
                Spacer(Modifier.height(13.dp))
                // SpaceBetween pushes About to the start edge and the logout button to the end
                // edge.
                Row(
                    modifier = Modifier.fillMaxWidth(1.0f).padding(horizontal = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // Remembered without keys, so this action and the logout one keep the states from
                    // first composition.
                    val aboutAction = remember { { aboutVisible.value = true } }
                    AppButton(
                        "Acerca de", ButtonStyle.CRISTAL, aboutAction, Modifier.focusProperties { down = FocusRequester.Cancel },
                        onAboutClick,
                    )
                    val logoutAction = remember { { isSessionDialogVisible.value = true } }
                    // Cancelling both down and right keeps focus from moving past the bottom-right
                    // button.
                    AppButton(
                        "Cerrar sesión", ButtonStyle.PELIGRO, logoutAction,
                        Modifier.focusProperties {
                            down = FocusRequester.Cancel
                            right = FocusRequester.Cancel
                        },
                        onLogoutClick,
                    )
                }
            }

            // The overlays are declared after both columns, so the box draws them on top; each one
            // stays composed while its flag is true.
            if (aboutVisible.value) {
                // The StateSetter is remembered without keys, so it stays bound to the
                // aboutVisible holder from first composition.
                AboutScreen(
                    panelData.versionName, panelData.versionCode, remember { StateSetter(aboutVisible, 8) },
                )
            }

            // This dialog appears after renewAction sets the flag.
            if (isRenewInfoDialogVisible.value) {
                RenewalSentScreen(
                    (accountState.value.expiry as? Expiry.Date)?.atIso ?: "",
                    remember { StateSetter(isRenewInfoDialogVisible, 9) },
                )
            }

            if (isSessionDialogVisible.value) {
                // Confirming hides the dialog first, then calls cerrarSesion, then onSessionClose;
                // keying on vm and onSessionClose rebuilds the lambda when either changes.
                val confirmLogout = remember(vm, onSessionClose) {
                    {
                        isSessionDialogVisible.value = false
                        vm.cerrarSesion()
                        onSessionClose()
                    }
                }
                val cancelLogout = remember { StateSetter(isSessionDialogVisible, 10) }
                ConfirmDialog(
                    title = "MI CUENTA · SESIÓN", message = "¿Cerrar la sesión?",
                    confirmText = "Se borrarán la activación y la conexión cifrada de este dispositivo. Para volver a entrar necesitarás un código nuevo: desde tu dispositivo principal (Multi-Dispositivos) o de tu administrador.",
                    cancelText = "Cerrar sesión",
                    onConfirmar = confirmLogout, onCancelar = cancelLogout,
                )
            }
        }
    }
}
