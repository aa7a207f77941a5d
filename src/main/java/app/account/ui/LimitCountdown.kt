/*
 * Polls once a second until ContadorDelLimite reports no time left on the lock, then returns the
 * pairing screen to the no-code state without loading.
 */
package app.account.ui

import android.os.SystemClock
import com.dorvivik.core.network.panel.devices.ContadorDelLimite
import com.dorvivik.core.network.panel.devices.PantallaDeVincular
import com.dorvivik.feature.profile.AddDeviceViewModel
import kotlinx.coroutines.delay

private suspend fun PantallaDeVincular.Estado.Limite.esperarFinDe(vm: AddDeviceViewModel) {
    while (ContadorDelLimite.restante(bloqueo, SystemClock.elapsedRealtime()) > 0) delay(1_000)
    vm._estado.value = PantallaDeVincular.Estado.SinCodigo(cargando = false)
}
