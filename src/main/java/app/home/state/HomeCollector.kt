/*
 * Routes values from several flows into HomeViewModel, with one collector instance per kind. Kind
 * 0 expects a Boolean, kind 3 a Long and any kind above 3 a VpnState. Kinds 1 and 2 ignore the
 * value and reload home content or menu devices. A value of another type throws
 * ClassCastException.
 */
package app.home.state

import com.dorvivik.feature.home.HomeViewModel
import vpn.VpnState
import kotlinx.coroutines.flow.FlowCollector

class HomeCollector(
    private val viewModel: HomeViewModel,
    private val kind: Int
) : FlowCollector<Any?> {

    suspend fun refreshAfterDelay(delayMs: Long) {
        viewModel.quitarDelInicioLoQueYaNoEsta()
        viewModel.recargarLoQueFalta()
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val enMarcha = value as Boolean
                // The watcher job is nullable, so false with no watcher running does nothing.
                if (enMarcha) viewModel.vigilarElServicio() else viewModel.vigilanciaDelServicio?.cancel()
            }

            1 -> {
                viewModel.completarDelInicio()
            }

            2 -> {
                viewModel.cargarDispositivosDelMenu()
            }

            3 -> {
                refreshAfterDelay(value as Long)
            }

            else -> {
                val estadoVpn = value as VpnState
                val estado = viewModel._uiState
                // Compare-and-set loop: if another writer changed the state between copy and set,
                // it re-reads and retries, so no concurrent update is lost.
                while (true) {
                    val actual = estado.value
                    val nuevo = actual.copy(vpnConnected = estadoVpn == VpnState.Connected)
                    if (estado.compareAndSet(actual, nuevo)) break
                }
            }
        }
    }
}
