/*
 * Hides the banner after six seconds, leaving the state untouched if it is still loading.
 */
package app.account.ui

import com.dorvivik.feature.profile.DevicesViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

private suspend fun DevicesViewModel.ocultarBannerTrasEspera() {
    delay(6_000)
    _uiState.update {
        if (it.cargando) it else it.copy(banner = null)
    }
}
