package com.dorvivik.core.network.health

import android.util.Log
import backoff.BlockReason
import app.backoff.ConnectionKind
import backoff.LoadPhaseMapping
import app.backoff.ProviderSnapshot
import com.dorvivik.core.network.red.LlamadasDelProveedor
import com.dorvivik.core.network.telemetry.TelemetriaDeNombres
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.diagnostico.ultimoFalloDeConexion
import okhttp3.Call
import okhttp3.EventListener
import app.node.CurrentNode
import app.telemetry.Telemetry
import app.ui3.UiUtils
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Listener de OkHttp que vigila la salud de la red y comunica cambios al sistema
 * mediante [NetworkHealthReporter].
 *
 * - Marca inalcanzable solo si, con el túnel conectado, la racha llega a
 *   [BACKOFF_MIN_FALLOS] fallos y además (1) hubo un fallo de transporte
 *   (SocketTimeoutException/ConnectException) o (2) los fallos de resolución de
 *   nombres (UnknownHostException) se sostienen ≥[BACKOFF_MIN_SOSTENIDOS_MS].
 *   Otros IOException no cuentan.
 * - Una llamada completada resetea la racha y llama a [NetworkHealthReporter.onServerReachable].
 * - Las llamadas al endpoint interno /puerta/v1/ se IGNORAN.
 * - Las llamadas frenadas del proveedor no limpian la racha.
 * - Con una [ComprobacionDelTunel] real, antes de marcar inalcanzable se diagnostica
 *   la causa (panel, proveedor, DNS o túnel); solo la causa túnel marca inalcanzable.
 *   Con [ComprobacionDelTunel.NINGUNA] la racha actúa directo.
 */
@Singleton
class EtvNetworkHealthDetector @Inject constructor(
    private val reporter: NetworkHealthReporter,
    /** Sonda de verdad. Por defecto [ComprobacionDelTunel.NINGUNA] (actuación directa). */
    private val comprobacion: ComprobacionDelTunel = ComprobacionDelTunel.NINGUNA
) : EventListener() {

    /**
     * SupervisorJob keeps one failed diagnosis from cancelling later ones.
     */
    private val ambito = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Cerrojo del diagnóstico: como máximo una comprobación en vuelo.
    private val comprobando = AtomicBoolean(false)

    // Estado de la racha: todas las mutaciones van dentro de synchronized(racha).
    private val racha = ProviderSnapshot()

    // Caso excluido: las llamadas al endpoint interno /puerta/v1/.
    private fun esDeLaPuerta(call: Call): Boolean {
        val path = call.request().url.encodedPath
        return path.contains("/puerta/v1/", ignoreCase = false)
    }

    override fun callEnd(call: Call) {
        // Excluded calls neither reset nor add to the streak.
        if (esDeLaPuerta(call)) return
        // Las respuestas frenadas del proveedor NO limpian la racha.
        if (LlamadasDelProveedor.fueFrenada(call)) return

        // OPERACIÓN EXITOSA: resetear el contador y reportar que el servidor está bien.
        synchronized(racha) {
            // blockedUntil is left alone, so the telemetry throttle survives successful calls.
            racha.failureCount = 0
            racha.isBlocked = false
            racha.lastFailureMs = null
        }
        TelemetriaDeNombres.alResponder()
        // Notificar que el servidor es alcanzable.
        reporter.onServerReachable()
    }

    override fun callFailed(call: Call, ioe: IOException) {
        // Caso excluido: el endpoint interno /puerta/v1/.
        if (esDeLaPuerta(call)) return
        // Clasificación conservadora: SOLO transporte o resolución de nombres.
        // Otros IOException (SocketException, EOFException, SSL, HTTP2, CallTimeout) se ignoran.
        val tipo = when (ioe) {
            is SocketTimeoutException, is ConnectException -> LoadPhaseMapping.TRANSPORTE
            is UnknownHostException -> LoadPhaseMapping.NOMBRE
            else -> return // Ignorar otros IOException.
        }

        val ahora = System.currentTimeMillis()
        // Read outside the lock, so the reporter is never called while the streak is held.
        val tunelConectado = reporter.tunnelConnected()
        val disparado: BlockReason? = synchronized(racha) {
            // GUARDA DE TÚNEL: sin túnel confirmado los fallos no suman y la racha se resetea.
            if (!tunelConectado) {
                racha.failureCount = 0
                racha.isBlocked = false
                racha.lastFailureMs = null
                return@synchronized null
            }
            racha.failureCount++
            when (tipo) {
                LoadPhaseMapping.TRANSPORTE -> racha.isBlocked = true
                // Only the first name failure of a streak sets the anchor, so the 30 s window
                // counts from it. Transport failures never touch it.
                LoadPhaseMapping.NOMBRE     -> if (racha.lastFailureMs == null) racha.lastFailureMs = ahora
            }
            if (racha.failureCount < BACKOFF_MIN_FALLOS) return@synchronized null
            // One transport failure anywhere in the streak wins over name failures. Name-only
            // example: failures at 0 s, 5 s and 10 s do not trigger (10 s < 30 s); a fourth at 31
            // s does.
            val motivo = if (racha.isBlocked) BlockReason.TRANSPORTE
            else {
                // Anclaje en tiempo real desde el primer fallo de nombres (lastFailureMs),
                // NO en conteo de fallos.
                val inicio = racha.lastFailureMs?.takeIf { ahora - it >= BACKOFF_MIN_SOSTENIDOS_MS }
                inicio?.let { BlockReason.NOMBRES_SOSTENIDOS }
            }
            // With no reason yet, the streak is kept and attempts can grow past the minimum, so
            // every later failure re-checks the rule.
            if (motivo != null) {
                // Reset atómico: mismo synchronized que la decisión.
                racha.failureCount = 0
                racha.isBlocked = false
                racha.lastFailureMs = null
            }
            motivo
        }

        if (disparado != null) {
            // THROTTLE DE TELEMETRÍA: como máximo un aviso cada THROTTLE_BLOQUEO_MS.
            // El marcado de inalcanzable no depende de él.
            val comoAccion = synchronized(racha) {
                val hasta = racha.blockedUntil
                // blockedUntil holds the time of the last allowed warning, not a future
                // deadline. With a warning at 10_000 ms, a trigger at 65_000 stays silent (55_000
                // < 60_000) and one at 70_000 warns again.
                val enfriado = hasta == null || ahora - hasta >= THROTTLE_BLOQUEO_MS
                if (enfriado) racha.blockedUntil = ahora
                enfriado
            }
            // Identity check against the shared NINGUNA instance, so any other instance counts as
            // a real probe.
            if (comprobacion === ComprobacionDelTunel.NINGUNA) {
                // Sin sonda real: la racha actúa directo.
                Log.w("EtvNetworkHealthDetector", "inalcanzable (${disparado.label}) → markServerUnreachable")
                if (comoAccion) Telemetry.runCatching { logAction("red_inalcanzable:${disparado.label}") }
                reporter.onServerUnreachable()
                return
            }
            // DIAGNÓSTICO DIFERIDO: decide si el fallo viene del túnel o de fuera de él.
            // El cerrojo garantiza a lo más UNA comprobación en vuelo.
            if (comprobando.compareAndSet(false, true)) {
                // Everything read from the call is captured here, before the coroutine, so the
                // launched block needs only plain values.
                val url = call.request().url
                val ruta = url.encodedPath.lowercase(Locale.ROOT)
                val accion = url.encodedQuery
                    ?.split('&')
                    ?.firstOrNull { it.startsWith("action=") }
                    ?.substringAfter('=')
                    ?.lowercase(Locale.ROOT)
                // Tráfico de contenido: rutas de reproducción, ficheros de medios o
                // consultas de información de VOD/series.
                val deContenido = Regex("^/(live|movie|series|timeshift|hls|play)/").containsMatchIn(ruta) ||
                    Regex("\\.(ts|m3u8|mkv|mp4|avi|m4s|aac)$").containsMatchIn(ruta) ||
                    accion == "get_vod_info" || accion == "get_series_info"
                val dnsFantasma = ioe is UnknownHostException
                val deLaRutina = LlamadasDelProveedor.esDelProveedor(call)
                // La llamada va al host del nodo propio.
                val servicioPropio = url.host.let { host ->
                    val nodo = UiUtils.sharedToken
                    // With no token, the call never counts as the own node, so PANEL cannot be
                    // chosen.
                    nodo != null && host != null && !host.isBlank() &&
                        host.lowercase(Locale.ROOT) == nodo
                }
                ambito.launch {
                    try {
                        // A probe that throws counts as no response.
                        val panelResponde = runCatching { comprobacion.panelResponde() }.getOrDefault(false)
                        val saludoReciente = runCatching { comprobacion.saludoReciente() }.getOrDefault(false)
                        // Branch order sets precedence: a responding panel always rules out TUNEL,
                        // and DNS is checked before content or provider traffic.
                        val causa = when {
                            panelResponde && servicioPropio && !deContenido && !deLaRutina -> ConnectionKind.PANEL
                            panelResponde -> ConnectionKind.PROVEEDOR
                            dnsFantasma && saludoReciente -> ConnectionKind.DNS
                            (deContenido || deLaRutina) && saludoReciente -> ConnectionKind.PROVEEDOR
                            else -> ConnectionKind.TUNEL
                        }
                        // Guarda la causa diagnosticada y el momento.
                        val fin = System.currentTimeMillis()
                        // Each finished diagnosis overwrites the previous cause and time.
                        ultimoFalloDeConexion = Pair(causa, fin)
                        if (causa != ConnectionKind.TUNEL) {
                            // NO es del túnel: se informa sin marcar inalcanzable.
                            Log.w("EtvNetworkHealthDetector", "el túnel está bien (${causa.label}): no se marca inalcanzable")
                            if (comoAccion) Telemetry.runCatching {
                                val nodo = CurrentNode.peerLabel?.replace(':', '_') ?: "-"
                                logError(
                                    "red.fallo_fuera_del_tunel",
                                    "causa=${causa.label};senal=${disparado.label};nodo=$nodo"
                                )
                            }
                        } else {
                            // Causa túnel: inalcanzable.
                            Log.w("EtvNetworkHealthDetector", "inalcanzable (${disparado.label}) → markServerUnreachable")
                            if (comoAccion) Telemetry.runCatching { logAction("red_inalcanzable:${disparado.label}") }
                            reporter.onServerUnreachable()
                        }
                    } finally {
                        // Runs even if a reporter call throws, so the lock is always released.
                        comprobando.set(false)
                    }
                }
            }
        }
    }

    companion object {
        private const val BACKOFF_MIN_FALLOS = 3
        private const val BACKOFF_MIN_SOSTENIDOS_MS = 30_000L
        private const val THROTTLE_BLOQUEO_MS = 60_000L
    }
}

// The streak's fields under the names this listener reads them by.

/** How a diagnosed cause is written in the log and the telemetry. */
private val ConnectionKind.label: String get() = name.lowercase()
