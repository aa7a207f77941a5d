/*
 * Counts a shown pairing code down once a second, then checks whether it was used and moves the
 * screen to the used or expired state.
 */
package app.account.ui

import android.os.SystemClock
import com.dorvivik.core.network.panel.devices.PantallaDeVincular
import com.dorvivik.core.network.panel.devices.UsoDelCodigo
import com.dorvivik.feature.profile.AddDeviceViewModel
import kotlinx.coroutines.delay

private suspend fun PantallaDeVincular.Estado.Codigo.vigilarCaducidad(
    desdeAbajo: Long,
    vm: AddDeviceViewModel,
) {
    // Tick once per second until the code's remaining lifetime runs out
    while (true) {
        delay(1_000)
        // The value comes from the receiver's unchanged restanteSegundos minus whole seconds since
        // desdeAbajo, so late ticks do not drift. For example, 120 with 5,400 ms elapsed gives
        // 115.
        val segundosRestantes = (restanteSegundos - (SystemClock.elapsedRealtime() - desdeAbajo) / 1_000).toInt()
        if (segundosRestantes <= 0) break
        vm._estado.value = copy(restanteSegundos = segundosRestantes)
    }
    vm.vigilante?.cancel(null)
    val resultado = vm.mirarUso(code, 0)
    vm.devicesRepository.olvidarCodigo()
    vm.poner(
        if (resultado == UsoDelCodigo.Resultado.USADO) {
            PantallaDeVincular.Estado.Usado
        } else {
            PantallaDeVincular.alCaducar(this, resultado == UsoDelCodigo.Resultado.SIN_USAR)
        }
    )
}
