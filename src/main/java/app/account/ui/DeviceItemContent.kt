/*
 * Builds one linked-device row: for an index it takes the device from items, derives its label,
 * linked date and connection status through ConnectionFormatter, checks revocation against the
 * whole devices list and passes everything to DeviceCards.DeviceCard.
 */
package app.account.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.ui4.PendingResultGate
import com.dorvivik.core.network.panel.devices.Device
import com.dorvivik.core.network.panel.devices.DeviceManagementPolicy
import java.time.Instant
import java.time.ZoneId

/** Fila de la lista de dispositivos vinculados para el índice dado. */
internal class DeviceItemContent(
    private val items: List<Device>,
    private val previewIndices: List<String>,
    private val zone: ZoneId?,
    private val liveEncrypted: Boolean,
    private val now: Instant?,
    private val devices: List<Device>,
    private val currentPeerId: Int?,
    private val selectedIndex: Int,
    private val onTouchedIndex: PendingResultGate,
    private val onRename: (Device) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val dispositivo = items[index]
        // Etiqueta por índice; si no hay, «Dispositivo vinculado».
        val etiqueta = previewIndices.getOrElse(index) { "Dispositivo vinculado" }
        // zone is forced non-null here and used again with now on the next line, so both must be
        // set before any row is composed.
        val createdAt = ConnectionFormatter.linkedSinceText(dispositivo.createdAt, zone!!)
        val isOwn = dispositivo.isThisDevice == true
        // The own device is passed as connected, so its line depends only on liveEncrypted: true
        // gives «Conectado ahora», false «Sin conexión cifrada»; a null isThisDevice counts as not
        // own.
        val estado = ConnectionFormatter.connectionStatus(isOwn, liveEncrypted, dispositivo.lastHandshakeAt, now!!, zone)
        val canRevoke = DeviceManagementPolicy.canRevoke(devices, dispositivo)
        val isCurrentPeer = currentPeerId != null && currentPeerId == dispositivo.peerId
        // Solo la fila seleccionada recibe la puerta.
        val onSelect = if (index == selectedIndex) onTouchedIndex else null
        // Keyed on onRename and the device, so the click lambda is rebuilt only when either of
        // them changes.
        val onAction = remember(onRename, dispositivo) { { onRename(dispositivo) } }
        DeviceCards.DeviceCard(dispositivo, etiqueta, createdAt, estado, canRevoke, isCurrentPeer, onSelect, onAction)
    }
}
