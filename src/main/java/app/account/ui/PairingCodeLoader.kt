/*
 * Fetches the active pairing code and maps the result to a pairing screen state.
 * PantallaDeCodigo.alEntrar chooses whether to show a code, show a lock or request a new code. A
 * failed fetch becomes an error state built by PantallaDeVincular.deError.
 */
package app.account.ui

import android.os.SystemClock
import com.dorvivik.core.network.panel.devices.ContadorDelLimite
import com.dorvivik.core.network.panel.devices.PairingResult
import com.dorvivik.core.network.panel.devices.PantallaDeCodigo
import com.dorvivik.core.network.panel.devices.PantallaDeVincular
import com.dorvivik.feature.profile.AddDeviceViewModel

private suspend fun AddDeviceViewModel.pedirCodigo() {
    // Cargando is set first, so the screen shows loading while the fetch suspends.
    _estado.value = PantallaDeVincular.Estado.Cargando
    val consulta = devicesRepository.fetchActivePairingCode()
    when (consulta) {
        is PairingResult.Ok -> {
            val datos = consulta.value
            conConsulta = datos != null
            dispositivosAlMostrar = datos?.devices?.current
            // Only fall back to the remembered code when the panel returned nothing
            val codigoDeAhora = if (datos == null) devicesRepository.codigoRecordadoVigente() else null
            // The unused-code count prefers the panel's value and then the remembered code's
            // count. It stays null when neither exists.
            val sinUsar = datos?.codigosSinUsar ?: codigoDeAhora?.second
            when (val accion = PantallaDeCodigo.alEntrar(datos, codigoDeAhora?.first)) {
                is PantallaDeCodigo.Accion.Mostrar ->
                    poner(
                        PantallaDeVincular.Estado.Codigo(
                            accion.codigo.code!!,
                            PantallaDeCodigo.vidaRestante(accion.codigo),
                            codigosSinUsar = sinUsar,
                        )
                    )
                is PantallaDeCodigo.Accion.Bloqueado -> {
                    // The lock gets the current monotonic time, the panel's clock and the device
                    // clock. The panel's clock is null when the panel sent no data.
                    val bloqueo = ContadorDelLimite.bloqueo(
                        accion.segundosRestantes,
                        accion.peldano,
                        SystemClock.elapsedRealtime(),
                        datos?.horaDelPanelMs,
                        System.currentTimeMillis(),
                    )
                    val codigo = accion.codigo
                    // When a code is still at hand, it stays shown with the lock attached.
                    // Otherwise only the limit state is shown.
                    poner(
                        if (codigo != null) {
                            PantallaDeVincular.Estado.Codigo(
                                codigo.code!!,
                                PantallaDeCodigo.vidaRestante(codigo),
                                bloqueo,
                                sinUsar,
                            )
                        } else PantallaDeVincular.Estado.Limite(bloqueo)
                    )
                }
                PantallaDeCodigo.Accion.Pedir -> pedir()
            }
        }
        is PairingResult.Failed -> poner(
            PantallaDeVincular.deError(
                consulta.error,
                SystemClock.elapsedRealtime(),
                System.currentTimeMillis(),
            )
        )
    }
}
