package app.livetv

import app.profile.BufferProfileParser
import app.util.Content
import app.util.ContentCache
import com.dorvivik.feature.epg.LiveTvViewModel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Each kind handles one kind of upstream value and writes its result into the shared viewModel.
 */
class LiveTvStateEmitter(val viewModel: LiveTvViewModel, val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            // Whatever BufferProfileParser.parse returns replaces the cached profile, even on
            // later emissions.
            0 -> viewModel.cachedBufferProfile = BufferProfileParser.parse(value as String)
            1 -> viewModel.cachedSuperBannerMs = (value as Number).toLong()
            2 -> {
                val vpnActive = value as Boolean
                val vm = viewModel
                // With no player, VPN changes are ignored and the saved state is not touched.
                val player = vm.exoPlayer ?: return
                // Losing the VPN saves the playWhenReady state and then pauses. Regaining it
                // retries the channel only when playback was on before.
                if (!vpnActive) {
                    vm.wasPlayingBeforeVpnLoss = player.playWhenReady
                    player.playWhenReady = false
                } else if (vm.wasPlayingBeforeVpnLoss) {
                    vm.retryCurrentChannel()
                }
            }
            // The emitted value is ignored. Every emission rereads the guide.
            3 -> viewModel.releerLaGuia("version")
            // The entry is stored under whichever owner is on screen at emit time.
            4 -> ContentCache.put(viewModel.duenoEnPantalla, value as Content)
            else -> {
                val now = value as Long?
                viewModel._uiState.update { it.copy(proximaComprobacionMs = now) }
            }
        }
    }
}
