/*
 * Runs one account-screen job selected by kind and writes results into the shared _ui state. Kinds
 * 0, 1, 2, 4 and 5 collect a flow and copy each emitted value into _ui, so they stay suspended
 * while that flow keeps emitting. Kind 3 fetches one devices page once. Any other kind resets the
 * account.
 */
package app.account.ui

import app.vpn.VpnRepositoryImpl
import com.dorvivik.app.AccountResetterImpl
import com.dorvivik.core.network.panel.devices.DeviceManagementPolicy
import com.dorvivik.feature.profile.MiCuentaViewModel
import kotlinx.coroutines.flow.update

/**
 * Runs one of the [MiCuentaViewModel] background jobs, chosen by [kind].
 */
private class MiCuentaSuspendTask(
    private val kind: Int,
    private val viewModel: MiCuentaViewModel,
) {
    suspend fun run() {
        when (kind) {
            0 -> viewModel.renovacion.estado.collect { e -> viewModel._ui.update { it.copy(renovacion = e) } }
            // Null account info is skipped, so the previous estado, vencimiento, day count and
            // badge stay as they were.
            1 -> viewModel.accountInfoRepository.observeAccountInfo()
                .collect { info ->
                    if (info != null) {
                        viewModel._ui.update {
                            it.copy(
                                estado = info.estado,
                                vencimiento = info.vencimientoFormateado,
                                diasRestantes = info.diasRestantes,
                                mostrarBadge = info.debeAvisar,
                            )
                        }
                    }
                }

            // The cast is needed to reach stateFlow; any other repository implementation throws
            // ClassCastException here.
            2 -> (viewModel.vpnRepository as VpnRepositoryImpl).stateFlow.collect { v -> viewModel._ui.update { it.copy(conexion = v) } }
            3 -> viewModel.devicesRepository.fetchDevicesPage().onSuccess { page ->
                    // Conteo "enlazados de máximo" y si este dispositivo es el principal.
                    // Si la petición falla, no se actualiza nada.
                    val current = page.limits?.current ?: page.items.size
                    val max = page.limits?.max
                    // With limits current 2 and max 5 this gives "2 de 5". A missing or zero max
                    // hides the summary, and missing limits fall back to the item count.
                    val texto = if (max != null && max > 0) "$current de $max" else null
                    // When thisDevice returns null, esPrincipal is stored as null.
                    val esPrincipal = DeviceManagementPolicy.thisDevice(page.items)
                        ?.isPrimary
                    viewModel._ui.update { s ->
                        s.copy(
                            dispositivosResumen = texto,
                            esPrincipal = esPrincipal,
                        )
                    }
                }

            4 -> viewModel.controlParental.estado.collect { d -> viewModel._ui.update { it.copy(controlParental = d) } }
            5 -> viewModel.tamanoDelTexto.escala.collect { e -> viewModel._ui.update { it.copy(escala = e) } }
            else -> (viewModel.accountResetter as AccountResetterImpl).resetAccount()
        }
    }
}
