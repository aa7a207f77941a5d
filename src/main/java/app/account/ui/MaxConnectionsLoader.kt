/*
 * Copies the account's maxConnections into conexionesSimultaneas; a thrown exception or null
 * account info stores null instead.
 */
package app.account.ui

import com.dorvivik.feature.profile.DevicesViewModel
import kotlinx.coroutines.flow.update

internal suspend fun loadMaxConnections(viewModel: DevicesViewModel) {
    val max = runCatching { viewModel.accountInfoRepository.current()?.maxConnections }.getOrNull()
    viewModel._uiState.update { v -> v.copy(conexionesSimultaneas = max) }
}
