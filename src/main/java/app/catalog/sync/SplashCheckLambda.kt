package app.catalog.sync

import com.dorvivik.feature.splash.SplashViewModel
import kotlinx.coroutines.TimeoutCancellationException as TimeoutException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import vpn.VpnState

// Comprobaciones del splash; caseIndex elige cuál se ejecuta.
class SplashCheckLambda(
    val viewModel: SplashViewModel,
    val caseIndex: Int,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean =
        when (caseIndex) {
            // Only presence is checked, so an empty code still counts.
            0 -> viewModel.secureStore.getString("active_code") != null
            1 -> invokeSuspend()
            2 -> {
                val config = viewModel.secureStore.getString("service_config")
                // A stored but blank config counts as missing.
                !config.isNullOrBlank()
            }
            else ->
                try {
                    // For any other index, a check slower than 20 seconds (20000 ms) yields false
                    // instead of failing.
                    // androidx.room.m1_2's kind 12: true once the tunnel is up.
                    withTimeout(20000L) { viewModel.vpnRepository.state.first { it == VpnState.Connected }; true }
                } catch (_: TimeoutException) {
                    false
                }
        }

    // Hay catálogo en caché solo si las tres categorías tienen entradas.
    private suspend fun invokeSuspend(): Boolean =
        viewModel.dao.getLiveCategoryCount() > 0 &&
            viewModel.dao.getVodCategoryCount() > 0 &&
            viewModel.dao.getSeriesCategoryCount() > 0
}
