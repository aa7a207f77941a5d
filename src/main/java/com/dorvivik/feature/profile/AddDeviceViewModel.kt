/*
 * Drives the add-device pairing screen through a single state flow. On creation it asks the panel
 * for the active code and then shows that code, shows a lock, or requests a new code. Every state
 * change goes through poner, which cancels the countdown and usage-watch jobs and then starts the
 * jobs the new state needs. A code gets a per-second countdown and a 15-second usage check, a
 * limit gets a timed re-request, and a retryable failure gets an automatic retry. The reloj,
 * vigilante and peticion jobs are kept in fields so that each new state or request replaces the
 * old ones.
 */
package com.dorvivik.feature.profile

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.retry.FlowWaiter
import app.retry.RetryBackoff
import app.telemetry.Telemetry
import com.dorvivik.core.network.panel.devices.ContadorDelLimite
import com.dorvivik.core.network.panel.devices.DevicesRepository
import com.dorvivik.core.network.panel.devices.PairingError
import com.dorvivik.core.network.panel.devices.PairingResult
import com.dorvivik.core.network.panel.devices.PantallaDeCodigo
import com.dorvivik.core.network.panel.devices.PantallaDeVincular
import com.dorvivik.core.network.panel.devices.UsoDelCodigo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AddDeviceViewModel @Inject constructor(
    private val devicesRepository: DevicesRepository
) : ViewModel() {
    /**
     * Starts as Cargando because cargarAlEntrar runs from init.
     */
    private val _estado = MutableStateFlow<PantallaDeVincular.Estado>(PantallaDeVincular.Estado.Cargando)
    val estado: StateFlow<PantallaDeVincular.Estado> = _estado.asStateFlow()

    /**
     * Device count reported when the current code was issued or loaded; mirarUso passes it to
     * UsoDelCodigo.juzgar together with the current count.
     */
    private var dispositivosAlMostrar: Int? = null

    /**
     * Holds the timed job owned by the current state: the code countdown, the limit wait or the
     * automatic retry. poner cancels it before another one starts.
     */
    private var reloj: Job? = null
    /**
     * The 15-second usage poll that runs alongside a shown code.
     */
    private var vigilante: Job? = null
    /**
     * The load or code request in flight; it is replaced whenever a new one starts.
     */
    private var peticion: Job? = null
    /**
     * Consecutive automatic retries. poner resets it on any state that is not Fallo, so the
     * backoff grows only across back-to-back failures.
     */
    private var intentosSolos = 0
    /**
     * True when the last active-code query returned data. Only then does mirarUso ask the panel
     * again instead of relying on the device list.
     */
    private var conConsulta = false

    init {
        cargarAlEntrar()
    }

    override fun onCleared() {
        reloj?.cancel()
        peticion?.cancel()
        vigilante?.cancel()
        super.onCleared()
    }

    fun pedirCodigo() {
        // Ignored unless PantallaDeVincular.sePuedePedir accepts the current state; otherwise any
        // running countdown or request is replaced.
        if (!PantallaDeVincular.sePuedePedir(_estado.value)) return
        reloj?.cancel()
        peticion?.cancel()
        _estado.value = PantallaDeVincular.Estado.Cargando
        peticion = viewModelScope.launch { pedir() }
    }

    /**
     * Issues a new code and routes the result through poner. The code is asserted non-null on
     * success, and a failure becomes an error state built from both the monotonic clock and the
     * wall clock.
     */
    suspend fun pedir() {
        when (val resultado = devicesRepository.issuePairingCode()) {
            is PairingResult.Ok -> {
                val respuesta = resultado.value
                dispositivosAlMostrar = respuesta.devices?.current
                poner(
                    PantallaDeVincular.Estado.Codigo(
                        respuesta.code!!,
                        // Sin TTL válido del servidor se usa el de por defecto.
                        respuesta.ttlSeconds?.takeIf { it > 0 } ?: TTL_POR_DEFECTO,
                        codigosSinUsar = respuesta.codigosSinUsar,
                    )
                )
            }
            is PairingResult.Failed -> poner(
                PantallaDeVincular.deError(
                    resultado.error,
                    SystemClock.elapsedRealtime(),
                    System.currentTimeMillis()
                )
            )
        }
    }

    /**
     * Because reloj and vigilante are cancelled first, a call from inside one of those coroutines
     * cancels its own caller. poner never suspends, though, so it still publishes the state and
     * launches the new jobs.
     */
    fun poner(nuevo: PantallaDeVincular.Estado) {
        reloj?.cancel()
        vigilante?.cancel()
        _estado.value = nuevo
        if (nuevo !is PantallaDeVincular.Estado.Fallo) intentosSolos = 0
        when (nuevo) {
            is PantallaDeVincular.Estado.Codigo -> {
                cuentaDelCodigo(nuevo)
                vigilarElUso(nuevo)
            }
            is PantallaDeVincular.Estado.Limite -> cuentaDelLimite(nuevo)
            is PantallaDeVincular.Estado.Fallo -> reintentarSolo(nuevo)
            else -> Unit
        }
    }

    /**
     * The remaining time is recomputed from elapsed monotonic time rather than decremented, so
     * late ticks do not drift. With restanteSegundos 600 and 3.4 s elapsed, quedan is 600 - 3 =
     * 597.
     */
    private fun cuentaDelCodigo(inicial: PantallaDeVincular.Estado.Codigo) {
        val inicio = SystemClock.elapsedRealtime()
        reloj = viewModelScope.launch {
            // Cuenta atrás de segundo en segundo, medida con el reloj monótono.
            while (true) {
                delay(1_000L)
                val quedan = (inicial.restanteSegundos - (SystemClock.elapsedRealtime() - inicio) / 1000L).toInt()
                if (quedan <= 0) break
                // copy keeps the code's other fields, such as any lock, and changes only the
                // remaining seconds.
                _estado.value = inicial.copy(restanteSegundos = quedan)
            }
            // At expiry the usage poll stops and a final check runs with zero seconds left. The
            // remembered code is then dropped before the used or expired state is set, and
            // alCaducar is told whether that check found the code unused.
            vigilante?.cancel()
            val resultado = mirarUso(inicial.code, 0)
            devicesRepository.olvidarCodigo()
            poner(
                if (resultado == UsoDelCodigo.Resultado.USADO) {
                    PantallaDeVincular.Estado.Usado
                } else {
                    PantallaDeVincular.alCaducar(inicial, resultado == UsoDelCodigo.Resultado.SIN_USAR)
                }
            )
        }
    }

    /**
     * Polls every 15 s while time remains. It stops at expiry, leaving the final check to the
     * countdown, or as soon as a check reports USADO.
     */
    private fun vigilarElUso(inicial: PantallaDeVincular.Estado.Codigo) {
        val inicio = SystemClock.elapsedRealtime()
        vigilante = viewModelScope.launch {
            while (true) {
                delay(15_000L)
                val pasados = ((SystemClock.elapsedRealtime() - inicio) / 1000).toInt()
                if (inicial.restanteSegundos - pasados <= 0) break
                if (mirarUso(inicial.code, inicial.restanteSegundos - pasados) == UsoDelCodigo.Resultado.USADO) {
                    poner(PantallaDeVincular.Estado.Usado)
                    break
                }
            }
        }
    }

    /**
     * Queries the panel's active code only when conConsulta is set. The connected-device count
     * comes from that response or, when it is missing or has no count, from the device list.
     */
    suspend fun mirarUso(codigo: String, quedanSegundos: Int): UsoDelCodigo.Resultado {
        val activo = if (conConsulta) {
            (devicesRepository.fetchActivePairingCode() as? PairingResult.Ok)?.value
        } else {
            null
        }
        val conectados = activo?.devices?.current ?: dispositivosAhora()
        return UsoDelCodigo.juzgar(
            codigo,
            dispositivosAlMostrar,
            conectados,
            conConsulta,
            activo != null,
            activo?.activo?.code,
            quedanSegundos
        )
    }

    /**
     * Returns null when the page fails to load. Otherwise it returns the limits' current count, or
     * the number of listed items when that count is absent.
     */
    suspend fun dispositivosAhora(): Int? {
        val pagina = devicesRepository.fetchDevicesPage().getOrNull() ?: return null
        return pagina.limits?.current ?: pagina.items.size
    }

    private fun cuentaDelLimite(limite: PantallaDeVincular.Estado.Limite) {
        reloj = viewModelScope.launch {
            // Waits out the lock before requesting a new code; for example, a 45-second lock
            // becomes a 45,000 ms delay.
            delay(limite.bloqueo.segundos * 1000L)
            pedir()
        }
    }

    private fun reintentarSolo(fallo: PantallaDeVincular.Estado.Fallo) {
        val espera = fallo.error as? PairingError.EsperaCorta
        // Only a short-wait error, or an error that PantallaDeVincular.reintentable accepts, is
        // retried automatically; any other failure stays on screen.
        if (espera == null && !PantallaDeVincular.reintentable(fallo.error)) return
        // Post-increment: the first failure uses attempt 0 for the backoff and logs attempt 1. A
        // 3-second short wait becomes a 3,500 ms delay.
        val intento = intentosSolos++
        reloj = viewModelScope.launch {
            FlowWaiter.awaitReady()
            // The server's short wait gets a 500 ms margin; otherwise the jittered backoff of this attempt.
            delay(espera?.let { it.segundos * 1000L + 500L } ?: RetryBackoff.jitteredDelay(intento, Random.nextDouble()))
            // Readiness may change during the pause.
            FlowWaiter.awaitReady()
            // Wrapped in runCatching so that a logging failure cannot stop the retry.
            runCatching { Telemetry.logAction("recuperacion:multidispositivos.vincular:${intento + 1}:reintenta") }
            // cargarAlEntrar cancels this job through reloj and then launches a fresh request in
            // peticion.
            cargarAlEntrar()
        }
    }

    /**
     * Asks the panel for the active code and lets PantallaDeCodigo.alEntrar choose between showing
     * it, showing a lock, or requesting a new code.
     */
    fun cargarAlEntrar() {
        reloj?.cancel()
        peticion?.cancel()
        peticion = viewModelScope.launch {
            // Loading is published first, so the previous state never stays on screen during the request.
            _estado.value = PantallaDeVincular.Estado.Cargando
            when (val consulta = devicesRepository.fetchActivePairingCode()) {
                is PairingResult.Ok -> {
                    val datos = consulta.value
                    // Read later by mirarUso, which asks the panel again only when this query
                    // returned data.
                    conConsulta = datos != null
                    dispositivosAlMostrar = datos?.devices?.current
                    // The remembered code counts only when the panel returned nothing.
                    val codigoDeAhora = if (datos == null) devicesRepository.codigoRecordadoVigente() else null
                    // The unused-code count comes from the panel data or, failing that, from the
                    // second element of the remembered-code pair.
                    val sinUsar = datos?.codigosSinUsar ?: codigoDeAhora?.second
                    when (val accion = PantallaDeCodigo.alEntrar(datos, codigoDeAhora?.first)) {
                        is PantallaDeCodigo.Accion.Mostrar -> poner(
                            PantallaDeVincular.Estado.Codigo(accion.codigo.code!!, PantallaDeCodigo.vidaRestante(accion.codigo), codigosSinUsar = sinUsar)
                        )
                        is PantallaDeCodigo.Accion.Bloqueado -> {
                            // The lock is built from the remaining seconds and step, anchored to
                            // the monotonic clock, with the panel's time and the device's
                            // wall-clock time also passed in.
                            val bloqueo = ContadorDelLimite.bloqueo(
                                accion.segundosRestantes,
                                accion.peldano,
                                SystemClock.elapsedRealtime(),
                                datos?.horaDelPanelMs,
                                System.currentTimeMillis(),
                            )
                            // A lock with a live code still shows that code; without one, the limit screen.
                            val codigo = accion.codigo
                            poner(
                                if (codigo != null) {
                                    PantallaDeVincular.Estado.Codigo(codigo.code!!, PantallaDeCodigo.vidaRestante(codigo), bloqueo, sinUsar)
                                } else PantallaDeVincular.Estado.Limite(bloqueo)
                            )
                        }
                        // No code to show and no lock: a new code is requested.
                        PantallaDeCodigo.Accion.Pedir -> pedir()
                    }
                }
                is PairingResult.Failed -> poner(
                    PantallaDeVincular.deError(consulta.error, SystemClock.elapsedRealtime(), System.currentTimeMillis())
                )
            }
        }
    }

    private companion object {
        /**
         * In seconds, since it fills the same slot of Codigo as the server's ttlSeconds.
         */
        const val TTL_POR_DEFECTO = 600
    }
}
