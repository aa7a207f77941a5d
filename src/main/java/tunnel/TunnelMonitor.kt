package tunnel

import android.util.Log
import app.player.VlcPlayer
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * El estado del túnel para toda la app, y la puerta de red que lo consulta: con el túnel
 * arriba sale todo; sin él, solo los hosts que las ventanas de activar ([hostOverride]) y de
 * la puerta del panel ([tunnelHost]) dejan pasar.
 *
 * El túnel está arriba cuando la app tiene el suyo ([tunnelProvider], que pone el gestor de la
 * VPN) y el estado de la VPN lo da por conectado ([tunnelForced]). La lectura se guarda
 * [LECTURA_VALIDA_MS]; poner [lastTunnelRead] a 0 obliga a leer de nuevo.
 */
object TunnelMonitor {

    private const val TAG = "ETV_TUNEL"

    /** Lo que dura una lectura del estado antes de volver a leerlo. */
    private const val LECTURA_VALIDA_MS = 1_000L

    /** Cada cuánto se mira el túnel mientras se espera a que cambie. */
    private const val PASO_DE_ESPERA_MS = 100L

    /** El túnel de la app; lo pone el gestor de la VPN al crearse. */
    @Volatile
    var tunnelProvider: (() -> Any?)? = null

    /** Lo pone el estado de la VPN: true mientras está conectada. */
    @Volatile
    var tunnelForced: Boolean = false

    /** Cuándo se leyó el estado por última vez (0: hay que leerlo). */
    @Volatile
    var lastTunnelRead: Long = 0L

    /** Cuándo se vio el túnel arriba por última vez (0: nunca desde el último reset). */
    @Volatile
    private var ultimoArriba: Long = 0L

    private val activo = MutableStateFlow(false)

    /** true mientras el túnel está arriba; cambia con cada lectura. */
    val tunnelFlow: StateFlow<Boolean> = activo.asStateFlow()

    /** El host al que pueden ir las rutas de activar sin túnel (null: el central), hasta [hostOverrideUntil]. */
    @Volatile
    var hostOverride: String? = null

    @Volatile
    var hostOverrideUntil: Long = 0L

    /** El host del panel cuya puerta se consulta sin túnel, hasta [tunnelHostUntil]. */
    @Volatile
    var tunnelHost: String? = null

    @Volatile
    var tunnelHostUntil: Long = 0L

    /** Android cortó el acceso de la app a la red: la actividad reinicia la app al volver. */
    @Volatile
    var networkBlocked: Boolean = false

    /** El estado en un instante: si el túnel está arriba y cuándo se vio arriba por última vez. */
    data class Estado(val active: Boolean, val lastSuccessMs: Long)

    /**
     * Lee el estado si la última lectura ya no vale y dice si el túnel está arriba.
     */
    fun actualizarEstadoTunnel(ahora: Long): Boolean {
        if (lastTunnelRead == 0L || ahora - lastTunnelRead !in 0 until LECTURA_VALIDA_MS) {
            val arriba = tunnelProvider?.invoke() != null && tunnelForced
            if (arriba) ultimoArriba = ahora
            lastTunnelRead = ahora
            activo.value = arriba
        }
        return activo.value
    }

    /** Vuelve a leer el estado si la última lectura ya no vale. */
    fun refresh() {
        actualizarEstadoTunnel(System.currentTimeMillis())
    }


    /** Lee el estado ahora mismo, sin fiarse de la lectura guardada. */
    fun checkTunnelNow(): Boolean {
        lastTunnelRead = 0L
        return actualizarEstadoTunnel(System.currentTimeMillis())
    }

    /**
     * Vigila el túnel mientras libVLC reproduce [player] (libVLC no pasa por la puerta de red):
     * si el túnel cae, lo pausa y avisa con su onError. Termina con la sesión que la lanzó.
     */
    suspend fun watch(player: VlcPlayer) {
        while (true) {
            delay(LECTURA_VALIDA_MS)
            if (!checkTunnelNow()) {
                Log.w(TAG, "el túnel cae con libVLC reproduciendo: se para")
                player.pause()
                player.onError()
                return
            }
        }
    }

    /** Si el túnel está arriba en [ahora] (con la lectura guardada si aún vale). */
    @JvmStatic


    /** La red de la app no va por el túnel. */
    fun isNetworkDown(): Boolean = !checkTunnelNow()

    fun currentState(ahora: Long): Estado = Estado(actualizarEstadoTunnel(ahora), ultimoArriba)

    /** Olvida lo leído: el túnel cuenta como caído hasta la próxima lectura. */
    fun reset() {
        lastTunnelRead = 0L
        ultimoArriba = 0L
        activo.value = false
    }

    /** Espera hasta [maxMs] a que el túnel esté arriba; dice si lo está. */
    fun delayThenCheck(maxMs: Long): Boolean = esperar(maxMs, arriba = true)

    /** Espera hasta [maxMs] a que la red de la app deje de ir por el túnel; dice si lo ha hecho. */
    fun awaitDirectNetwork(maxMs: Long): Boolean = esperar(maxMs, arriba = false)

    private fun esperar(maxMs: Long, arriba: Boolean): Boolean {
        val hasta = System.currentTimeMillis() + maxMs
        while (checkTunnelNow() != arriba) {
            if (System.currentTimeMillis() >= hasta) return false
            Thread.sleep(PASO_DE_ESPERA_MS)
        }
        return true
    }

    /** Abre la ventana de activar por [minutos], hacia [host] (null: el central). */
    fun extendHostOverride(minutos: Int, host: String?) {
        hostOverrideUntil = System.currentTimeMillis() + minutos * 60_000L
        hostOverride = host?.lowercase()
    }

    /**
     * Si se puede buscar o abrir una conexión a [host]: con el túnel arriba, a cualquiera; sin
     * él, solo al host de una ventana abierta.
     */
    fun direccionPermitida(host: String?): Boolean {
        val ahora = System.currentTimeMillis()
        if (actualizarEstadoTunnel(ahora)) return true
        if (host.isNullOrBlank()) return false
        val deActivar = hostOverride ?: TunnelHost.nombre()
        if (ahora < hostOverrideUntil && deActivar.isNotEmpty() && host.equals(deActivar, ignoreCase = true)) return true
        val deLaPuerta = tunnelHost
        return ahora < tunnelHostUntil && deLaPuerta != null && host.equals(deLaPuerta, ignoreCase = true)
    }

    /** Apunta un corte de la puerta. */
    fun registrarCorte(corte: String) {
        Log.w(TAG, "corte sin túnel: $corte")
    }

    /** Un fallo de seguridad al mirar la red: Android ha cortado el acceso de la app. */
    fun onNetworkSecurityError(error: Throwable) {
        if (error is SecurityException) networkBlocked = true
        Log.w(TAG, "la red no se deja mirar: ${error.javaClass.simpleName}")
    }
}
