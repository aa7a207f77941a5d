/*
 * Checks every 15 seconds, after a first 15-second pause, whether a shown pairing code has been
 * used, and stops once the code's locally computed time runs out. When use is detected, it updates
 * the view model's clock, repository and state.
 */
package app.account.ui

import android.os.SystemClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.dorvivik.core.network.panel.devices.PantallaDeVincular
import com.dorvivik.core.network.panel.devices.UsoDelCodigo
import com.dorvivik.feature.profile.AddDeviceViewModel
import kotlinx.coroutines.delay

@Composable
private fun CodeExpiryWatcher(viewModel: AddDeviceViewModel, pairingCode: PantallaDeVincular.Estado.Codigo, startTime: Long) {
    LaunchedEffect(Unit) {
        // Guarda los dispositivos que había al mostrar el código, solo la primera vez
        if (viewModel.dispositivosAlMostrar == null) {
            viewModel.dispositivosAlMostrar = viewModel.dispositivosAhora()
        }
        // Pausa inicial 15s
        delay(15_000L)
        while (true) {
            // Whole elapsed seconds since startTime are subtracted from the code's lifetime; for
            // example, 300 seconds left at start and 47.9 s elapsed gives 300 - 47 = 253.
            val secsLeft = (pairingCode.restanteSegundos - (SystemClock.elapsedRealtime() - startTime) / 1000L).toInt()
            if (secsLeft <= 0) break
            when (viewModel.mirarUso(pairingCode.code, secsLeft)) {
                UsoDelCodigo.Resultado.USADO -> {
                    // Cancels the clock and forgets the stored code before publishing Usado, then
                    // returns to end polling.
                    viewModel.reloj?.cancel(null)
                    viewModel.devicesRepository.olvidarCodigo()
                    viewModel._estado.value = PantallaDeVincular.Estado.Usado
                    return@LaunchedEffect
                }
                else -> delay(15_000L)
            }
        }
        // Código expiró localmente
    }
}
