package app.vpn2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Takes the tunnel down once the panel confirms that this device was unlinked. */
internal class ConfirmedDeviceCollector(
    private val tunnel: TunnelController,
    private val scope: CoroutineScope,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) scope.launch { tunnel.disconnect() }
    }
}
