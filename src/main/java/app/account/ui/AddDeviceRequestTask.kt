/*
 * Puts the add-device view model into its loading state, then calls pedir.
 */
package app.account.ui

import com.dorvivik.core.network.panel.devices.PantallaDeVincular
import com.dorvivik.feature.profile.AddDeviceViewModel

/**
 * Shows the loading state, then calls [AddDeviceViewModel.pedir].
 */
private class AddDeviceRequestTask(
    private val viewModel: AddDeviceViewModel,
) {
    suspend fun run() {
        // Set first, so any state that pedir writes afterwards replaces Cargando.
        viewModel._estado.value = PantallaDeVincular.Estado.Cargando
        viewModel.pedir()
    }
}
