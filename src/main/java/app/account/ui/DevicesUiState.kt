/*
 * Immutable device-list state replaced through copy: alongside items and limits it tracks one
 * revoke awaiting confirmation, the peer id being revoked, and a notice flagged as error or not.
 */
package app.account.ui

import com.dorvivik.core.network.panel.devices.Device
import com.dorvivik.core.network.panel.devices.DeviceLimits
import com.dorvivik.core.network.panel.devices.VincularDispositivo

data class DevicesUiState(
    val loading: Boolean,
    val items: List<Device>,
    val limits: DeviceLimits?,
    val error: String?,
    val canManage: Boolean,
    val confirmRevoke: Device?,
    val revokingPeerId: Int?,
    val notice: String?,
    val noticeEsError: Boolean,
    val destino: VincularDispositivo.Destino?,
    val conexionesSimultaneas: Int?,
)
