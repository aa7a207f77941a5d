/*
 * Compose screens that list the account's linked devices, show how many are in use against the
 * limit, and confirm unlinking one. DevicesScreen reads the view model's uiState and tunelActivo
 * flows. If a linking dialog is due it shows only that dialog. Otherwise it builds a UsageSummary
 * for the header, then shows a loading, error, empty or list body, with RevocarConfirmacion drawn
 * over it while a revoke is pending. Three FocusAnchor objects are shared between the screen and
 * its children so that one effect can move focus to the back button, the list or the link button.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.account.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.hilt.navigation.compose.hiltViewModel as viewModel
import com.dorvivik.core.network.panel.devices.Device
import com.dorvivik.core.network.panel.devices.DeviceManagementPolicy
import com.dorvivik.core.network.panel.devices.NombresDeLaLista
import com.dorvivik.core.network.panel.devices.VincularDispositivo
import com.dorvivik.feature.profile.DevicesViewModel
import java.time.Instant
import java.time.ZoneId
import app.ui4.Text as AppText
import app.ui4.ButtonStyle
import app.ui.FocusAnchor
import app.ui4.ColorUtils.accent as accentColor

/**
 * Header row with the title and usage line on the left and the link button on the right,
 * bottom-aligned. The caller's anchor is attached to the button so the screen can move focus
 * there.
 */
@Composable
fun LinkedDevicesSection(usage: UsageSummary, focus: FocusAnchor, onLinkDevice: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
        Column(Modifier.weight(1f)) {
            AppText("Dispositivos vinculados", color = Color.White, fontSize = 23.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            DeviceCountText(usage)
        }
        // FocusRequester.Cancel on up stops focus moving upward out of this button.
        AppButton(
            text = "Vincular dispositivo",
            style = ButtonStyle.CRISTAL,
            onClick = onLinkDevice,
            modifier = Modifier.focusProperties { up = FocusRequester.Cancel },
            focus = focus,
            height = 30.dp,
        )
    }
}

/**
 * Builds the usage line from separate text pieces so that the numbers can use a monospace font.
 * For enUso 3, maximo 5 and conexiones 1 the line reads "3 de 5 en uso · 1 conexión simultánea".
 * With both nullable values null it reads "3 en uso".
 */
@Composable
fun DeviceCountText(usage: UsageSummary) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        val inUse = usage.enUso
        val maximum = usage.maximo
        val connections = usage.conexiones
        AppText(inUse.toString(), color = accentColor(), fontSize = 11.sp, fontFamily = FontFamily.Monospace)
        val muted = ThemeColors.TextMuted
        // With no known maximum the " de N" part is left out.
        if (maximum != null) {
            AppText(" de ", color = muted, fontSize = 11.sp)
            AppText(maximum.toString(), color = muted, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
        }
        AppText(" en uso", color = muted, fontSize = 11.sp)
        // The connections part appears only when a count is given. A count of 1 takes the singular
        // wording and any other number takes the plural.
        if (connections != null) {
            AppText(" · ", color = muted, fontSize = 11.sp)
            AppText(connections.toString(), color = muted, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
            AppText(if (connections == 1) " conexión simultánea" else " conexiones simultáneas", color = muted, fontSize = 11.sp)
        }
    }
}

/**
 * Full-width notice box whose fill and border are the chosen tone at low alpha. The accent tone is
 * used when highlighted and the neutral tone otherwise. The text is white unless highlighted.
 */
@Composable
fun StatusChip(text: String, highlighted: Boolean) {
    val tone = if (highlighted) accentColor() else ThemeColors.Neutral
    val shape = RoundedCornerShape(10.dp)
    Box(
        Modifier.fillMaxWidth()
            .clip(shape)
            .background(tone.copy(alpha = 0.08f))
            .border(0.5.dp, tone.copy(alpha = 0.35f), shape)
            .padding(horizontal = 14.dp, vertical = 9.dp)
    ) {
        AppText(text, color = if (highlighted) accentColor() else Color.White, fontSize = 10.sp)
    }
}

/**
 * Small fixed label shown beside the name of the current device when it is the primary one.
 */
@Composable
fun PrimaryBadge() {
    Box(
        Modifier.clip(RoundedCornerShape(4.dp))
            .background(Color.White.copy(alpha = 0.07f))
            .padding(horizontal = 5.dp, vertical = 2.dp)
    ) {
        AppText(
            "PRINCIPAL",
            color = ThemeColors.TextSecondary,
            fontSize = 8.5.sp,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.sp,
            lineHeight = 10.sp,
        )
    }
}

/**
 * Entry screen for device management. Its state comes entirely from DevicesViewModel. The focus
 * anchors and the enfocarLista flag are remembered, so they survive recompositions.
 */
@Composable
fun DevicesScreen(onBack: () -> Unit = {}, viewModel: DevicesViewModel = viewModel(), onVincular: () -> Unit = {}) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val tunelActivo by viewModel.tunelActivo.collectAsStateWithLifecycle()
    val linkFocus = remember { FocusAnchor() }
    val listFocus = remember { FocusAnchor() }
    val backFocus = remember { FocusAnchor() }
    // Set when the full-quota notice sends the user back to the device list.
    var enfocarLista by remember { mutableStateOf(false) }
    // Keyed on Unit, so alMostrarse runs once each time the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.alMostrarse() }

    // Each dialog destination returns early, so nothing below it, including the focus effect, is
    // composed while a dialog is up. PedirCodigo and null fall through to the normal screen.
    when (val destino = state.destino) {
        VincularDispositivo.Destino.NoDisponible -> {
            LinkingUnavailableDialog(viewModel::cerrarAviso)
            return
        }
        VincularDispositivo.Destino.NoPrincipal -> {
            PrimaryDeviceOnlyDialog(viewModel::cerrarAviso)
            return
        }
        VincularDispositivo.Destino.NoReconocido -> {
            UnrecognizedDeviceDialog(viewModel::cerrarAviso)
            return
        }
        is VincularDispositivo.Destino.CupoLleno -> {
            DeviceLimitDialog(
                destino.current,
                destino.max,
                {
                    // The flag is set before the notice is closed, so it is already true when the
                    // screen comes back and the focus effect runs.
                    enfocarLista = true
                    viewModel.cerrarAviso()
                },
                viewModel::cerrarAviso,
            )
            return
        }
        VincularDispositivo.Destino.PedirCodigo, null -> Unit
    }

    // Re-runs whenever loading, the revoking peer, the pending confirmation or the item count
    // changes. The branches are checked in order: focus goes to the back button while loading,
    // then to the list if it was requested and there are items, then to the link button when no
    // confirmation is open. If the list was requested but is empty, the flag stays set and the
    // next branch applies.
    LaunchedEffect(state.loading, state.revokingPeerId, state.confirmRevoke, state.items.size) {
        when {
            state.loading -> backFocus.requestFocus()
            enfocarLista && state.items.isNotEmpty() -> {
                listFocus.requestFocus()
                enfocarLista = false
            }
            state.confirmRevoke == null -> linkFocus.requestFocus()
        }
    }

    // The panel's limits take precedence over the local list; non-positive limits count as unknown.
    val limits = state.limits
    // The local item count is only a default. For example, with 4 items and limits current 3 and
    // max 0, inUse becomes 3 and maximum becomes null, so the header reads "3 en uso".
    var inUse = state.items.size
    val simultaneous = state.conexionesSimultaneas
    if (limits != null) inUse = limits.current
    val maximum = if (limits != null) limits.max.takeIf { it > 0 } else null
    val connections = simultaneous?.takeIf { it > 0 }
    val usage = UsageSummary(inUse, maximum, connections)

    ScreenFrame(scrollable = false) {
        AppButton(text = "Volver", style = ButtonStyle.CRISTAL, onClick = onBack, focus = backFocus)
        Spacer(Modifier.height(14.dp))
        // onVincular runs only when alPulsarVincular returns true. Otherwise the view model
        // handles the press, for example by setting a dialog destination.
        LinkedDevicesSection(usage, linkFocus, onLinkDevice = { if (viewModel.alPulsarVincular()) onVincular() })
        Spacer(Modifier.height(14.dp))
        // The notice chip is highlighted only when the notice is not an error.
        state.notice?.let {
            StatusChip(it, !state.noticeEsError)
            Spacer(Modifier.height(8.dp))
        }
        // Loading wins over an error, and an error over an empty list.
        val error = state.error
        when {
            state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                AppText("CARGANDO LOS DISPOSITIVOS", color = accentColor(), fontSize = 8.5.sp, fontFamily = FontFamily.Monospace, letterSpacing = 2.2.sp)
            }
            error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    AppText("No se ha podido cargar la lista", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(5.dp))
                    AppText(error, color = ThemeColors.TextMuted, fontSize = 10.sp, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(14.dp))
                    // Retrying goes through the view model's refresh. The loading flag it sets is
                    // what the first branch above reacts to.
                    AppButton(text = "Reintentar", style = ButtonStyle.PRINCIPAL, onClick = viewModel::refresh)
                }
            }
            state.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                AppText("Todavía no hay dispositivos vinculados a tu cuenta.", color = ThemeColors.TextMuted, fontSize = 11.sp)
            }
            else -> DeviceList(state.items, tunelActivo, state.revokingPeerId, listFocus, onRevokeDevice = viewModel::askRevoke)
        }
    }

    // The confirmation is drawn after ScreenFrame, so it sits on top of the device list.
    val pending = state.confirmRevoke
    if (pending != null) {
        // The name is looked up by the pending device's position in the current list. If the
        // device is no longer in the list (index -1) or the name list is shorter, the generic
        // "Dispositivo secundario" is used.
        val nombres = NombresDeLaLista.de(state.items)
        val index = state.items.indexOf(pending)
        val nombre = if (index >= 0 && index < nombres.size) nombres[index] else "Dispositivo secundario"
        val zone = ZoneId.systemDefault()
        val creado = ConnectionFormatter.linkedSinceText(pending.createdAt, zone)
        // The connection status is computed against the current instant. It is kept only when it
        // has a dot (conPunto); otherwise no connection text goes into the title.
        val status = ConnectionFormatter.connectionStatus(
            pending.isThisDevice == true,
            tunelActivo,
            pending.lastHandshakeAt,
            Instant.now(),
            zone,
        ).takeIf { it.conPunto }
        val label = status?.texto
        // Adapts the status label for use after the "·" separator. "Conectado ahora" becomes
        // lowercase. A label starting "Última conexión: X" becomes "última conexión X". Other
        // labels pass through unchanged.
        val conexion = when {
            label == null -> null
            label == "Conectado ahora" -> "conectado ahora"
            else -> label.replaceFirst("Última conexión: ", "última conexión ")
        }
        // The linked-since text and the connection text are joined with " · ". When both are null
        // the result is blank and titulo becomes null, so the dialog shows no subtitle.
        val titulo = listOfNotNull(creado, conexion).joinToString(" · ").takeUnless { it.isBlank() }
        RevocarConfirmacion(nombre, titulo, onCancel = viewModel::cancelRevoke, onConfirm = viewModel::confirmRevoke)
    }
}

/**
 * Lazy list of device cards. Names, the first revocable index and the reference time are
 * remembered per devices list, so they are only recomputed when the list changes. A card is marked
 * as revoking only when revokingPeerId is non-null and equals its peerId, so cards with no peerId
 * never show that state.
 */
@Composable
fun DeviceList(
    devices: List<Device>,
    tunelActivo: Boolean,
    revokingPeerId: Int?,
    focus: FocusAnchor,
    onRevokeDevice: (Device) -> Unit,
) {
    // NombresDeLaLista.de returns names by position, so index i of the result belongs to
    // devices[i].
    val nombres = remember(devices) { NombresDeLaLista.de(devices) }
    // Focus goes to the first device that may be unlinked.
    val primeroRevocable = remember(devices) { devices.indexOfFirst { DeviceManagementPolicy.canRevoke(devices, it) } }
    // The time used for relative connection texts is fixed when the list changes. It does not move
    // forward on recomposition.
    val ahora = remember(devices) { Instant.now() }
    val zone = remember { ZoneId.systemDefault() }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each row is keyed by its peer id, else its public key, else its place ("dispositivo-N").
        itemsIndexed(devices, key = { index, device -> device.peerId?.toString() ?: device.publicKey ?: "dispositivo-$index" }) { index, device ->
            DeviceCard(
                device = device,
                name = nombres[index],
                meta = ConnectionFormatter.linkedSinceText(device.createdAt, zone),
                status = ConnectionFormatter.connectionStatus(device.isThisDevice == true, tunelActivo, device.lastHandshakeAt, ahora, zone),
                showRevoke = DeviceManagementPolicy.canRevoke(devices, device),
                isRevoking = revokingPeerId != null && device.peerId == revokingPeerId,
                focus = if (index == primeroRevocable) focus else null,
                onRevokeDevice = { onRevokeDevice(device) },
            )
        }
    }
}

/**
 * One row per device. The current device gets an accent border, and the PRINCIPAL badge appears
 * only when the device is both this device and primary. The unlink button appears only when
 * showRevoke is true and is disabled while isRevoking.
 */
@Composable
fun DeviceCard(
    device: Device,
    name: String,
    meta: String?,
    status: TextStatus,
    showRevoke: Boolean,
    isRevoking: Boolean,
    focus: FocusAnchor?,
    onRevokeDevice: () -> Unit,
) {
    val esEsteDispositivo = device.isThisDevice == true
    val shape = RoundedCornerShape(10.dp)
    Row(
        Modifier.fillMaxWidth()
            .clip(shape)
            .background(ThemeColors.Surface, shape)
            .border(
                0.5.dp,
                if (esEsteDispositivo) accentColor().copy(alpha = 0.35f) else Color.White.copy(alpha = 0.08f),
                shape,
            )
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Fixed 36 dp icon tile. The icon is decorative (null contentDescription), and the name
        // beside it carries the meaning.
        Box(
            Modifier.size(36.dp).clip(RoundedCornerShape(9.dp)).background(accentColor().copy(alpha = 0.08f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.screenIcon, contentDescription = null, modifier = Modifier.size(19.dp), tint = accentColor())
        }
        Spacer(Modifier.width(13.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The name stays on one line and is cut with an ellipsis, so a long name cannot
                // push the badge or button out of the row.
                AppText(
                    name,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 17.sp,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
                if (esEsteDispositivo && device.isPrimary == true) {
                    Spacer(Modifier.width(6.dp))
                    PrimaryBadge()
                }
            }
            Spacer(Modifier.height(4.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(13.dp), verticalAlignment = Alignment.CenterVertically) {
                if (meta != null) {
                    AppText(meta, color = ThemeColors.TextMuted, fontSize = 9.5.sp, lineHeight = 12.sp)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The dot is shown only when the status asks for one. It is neutral when the
                    // status is not active and uses the online colour when it is.
                    if (status.conPunto) {
                        Box(
                            Modifier.size(4.5.dp)
                                .clip(CircleShape)
                                .background(if (!status.activo) ThemeColors.Neutral else ThemeColors.Online)
                        )
                        Spacer(Modifier.width(4.dp))
                    }
                    AppText(status.texto, color = ThemeColors.TextMuted, fontSize = 9.5.sp, lineHeight = 12.sp)
                }
            }
        }
        // When revocation is not allowed there is neither a button nor its spacer, so the text
        // column takes the full width.
        if (showRevoke) {
            Spacer(Modifier.width(12.dp))
            AppButton(
                text = if (isRevoking) "Desvinculando…" else "Desvincular",
                style = ButtonStyle.PELIGRO,
                onClick = onRevokeDevice,
                focus = focus,
                enabled = !isRevoking,
                height = 30.dp,
            )
        }
    }
}

/**
 * Full-screen overlay asking the user to confirm unlinking one device. Back and Cancel both call
 * onCancel. Confirm calls onConfirm.
 */
@Composable
fun RevocarConfirmacion(nombre: String, titulo: String?, onCancel: () -> Unit, onConfirm: () -> Unit) {
    // The system back action is routed to onCancel while the overlay is shown.
    BackHandler { onCancel() }
    val cancelFocus = remember { FocusAnchor() }
    // Initial focus goes to Cancel rather than the destructive button. The device name is passed
    // along with the anchor.
    RequestFocusOnAppear(cancelFocus, nombre)
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.78f)),
        contentAlignment = Alignment.Center,
    ) {
        val shape = RoundedCornerShape(14.dp)
        // canFocus = false keeps the card itself from taking focus, while focusGroup lets focus
        // move between its buttons as one group.
        Column(
            Modifier.width(350.dp)
                .clip(shape)
                .background(ThemeColors.Surface, shape)
                .border(0.75.dp, accentColor().copy(alpha = 0.35f), shape)
                .focusProperties { canFocus = false }
                .focusGroup()
                .padding(horizontal = 22.dp, vertical = 23.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppText(
                "DESVINCULAR DISPOSITIVO",
                color = ThemeColors.Danger,
                fontSize = 8.5.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.9.sp,
            )
            Spacer(Modifier.height(7.dp))
            AppText(nombre, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            if (titulo != null) {
                Spacer(Modifier.height(3.dp))
                AppText(titulo, color = ThemeColors.TextDim, fontSize = 9.5.sp, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(10.dp))
            AppText(
                "Se cerrará la sesión en ese dispositivo y quedará libre una plaza. Para volver a usarlo, tendrás que vincularlo de nuevo.",
                color = ThemeColors.TextSecondary,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                lineHeight = 16.5.sp,
            )
            Spacer(Modifier.height(17.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only Cancel gets an anchor. Desvincular is reached by moving focus from Cancel.
                AppButton(text = "Cancelar", style = ButtonStyle.CRISTAL, onClick = onCancel, focus = cancelFocus)
                AppButton(text = "Desvincular", style = ButtonStyle.PELIGRO, onClick = onConfirm)
            }
        }
    }
}
