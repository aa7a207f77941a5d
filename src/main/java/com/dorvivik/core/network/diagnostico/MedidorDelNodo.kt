/*
 * Measures the link to a node at a private address on port 4280: eco times one GET round trip, and
 * bajada streams a download and turns it into Mbps. Both return early if
 * TunnelMonitor.checkTunnelNow() is false. Both run the blocking OkHttp call through conCorte, so
 * cancelling the coroutine also cancels the HTTP call. A response counts only if it has a 2xx code
 * and CABECERA equal to "1".
 */
package com.dorvivik.core.network.diagnostico

import app.diagnostics.DiagnosticRules
import app.diagnostics.EcoLatencia
import app.diagnostics.EcoResult
import app.diagnostics.EcoSinDireccion
import app.diagnostics.EcoSinRespuesta
import com.dorvivik.core.network.red.clienteConPuerta
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import tunnel.TunnelMonitor

/**
 * Mide la latencia (`/eco`) y la bajada (`/bajada`) contra el nodo en `IP:4280`.
 * Ambas rutas exigen la cabecera [CABECERA] con valor "1" en la respuesta.
 */
internal class MedidorDelNodo(
    private val ipDelNodo: () -> String?,
) {
    /**
     * Built on first use from clienteConPuerta(); the 3 s read timeout makes a stalled read throw
     * instead of hanging the loop.
     */
    private val cliente: OkHttpClient by lazy {
        clienteConPuerta().newBuilder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .callTimeout(20, TimeUnit.SECONDS)
            .followRedirects(false)
            .retryOnConnectionFailure(false)
            .build()
    }

    /**
     * Null when the supplier gives null or an address that fails DiagnosticRules.isPrivateAddress;
     * bajada reports this as null and eco as EcoSinDireccion.
     */
    private fun url(ruta: String): String? =
        ipDelNodo()?.takeIf { DiagnosticRules.isPrivateAddress(it) }
            ?.let { "http://$it:$PUERTO$ruta" }

    /**
     * Descarga durante `duracionMs`, descartando los primeros `calentamientoMs` para la ventana;
     * publica un parcial en `alAvanzar` cada 0,5 s y devuelve los Mbps finales.
     */
    suspend fun bajada(
        duracionMs: Long,
        calentamientoMs: Long,
        alAvanzar: (Double) -> Unit,
    ): Double? {
        val urlBajada = url("$RUTA_BAJADA?mb=$MB_BAJADA") ?: return null
        if (!TunnelMonitor.checkTunnelNow()) return null
        val peticion = Request.Builder().url(urlBajada)
            .get()
            .header("Cache-Control", "no-store")
            .build()
        return runCatching {
            conCorte(cliente.newCall(peticion)) { llamada ->
                llamada.execute().use { respuesta ->
                    if (respuesta.code !in 200..299) return@conCorte null
                    if (respuesta.header(CABECERA) != "1") return@conCorte null
                    val flujo = respuesta.body?.byteStream() ?: return@conCorte null
                    val buffer = ByteArray(64 * 1024)
                    val inicio = System.nanoTime()
                    val finMedicion = inicio + duracionMs * 1_000_000L
                    // Bytes read before this instant count only toward total; for example,
                    // calentamientoMs 2000 puts it 2e9 ns after inicio.
                    val inicioMedicion = inicio + calentamientoMs * 1_000_000L
                    var total = 0L
                    var tras = 0L
                    var siguienteParcial = inicio
                    // Time is checked only between reads, so the last read can run past
                    // finMedicion; end of stream (n < 0) stops the loop early.
                    while (System.nanoTime() < finMedicion) {
                        val n = flujo.read(buffer)
                        if (n < 0) break
                        val ahora = System.nanoTime()
                        total += n
                        if (ahora >= inicioMedicion) tras += n
                        // siguienteParcial starts at inicio, so the first partial comes at least
                        // 0.5 s in; it resets even when mbps returns null.
                        if (ahora - siguienteParcial >= 500_000_000L)  {
                            // During warm-up ahora - inicioMedicion is negative, so mbps falls
                            // back to the whole-run totals.
                            ReglasDelMedidor.mbps(tras, ahora - inicioMedicion, total, ahora - inicio)?.let(alAvanzar)
                            siguienteParcial = ahora
                        }
                    }
                    val ahora = System.nanoTime()
                    ReglasDelMedidor.mbps(tras, ahora - inicioMedicion, total, ahora - inicio)
                }
            }
        }.getOrElse { except ->
            if (except is CancellationException) throw except
            null
        }
    }

    /** Sonda `/eco`: latencia en ms (mínimo 1) si el nodo responde con la cabecera del medidor. */
    suspend fun eco(): EcoResult {
        val urlEco = url(RUTA_ECO) ?: return EcoSinDireccion
        if (!TunnelMonitor.checkTunnelNow()) return EcoSinRespuesta
        val peticion = Request.Builder().url(urlEco)
            .get()
            .header("Cache-Control", "no-store")
            .build()
        return runCatching {
            conCorte(cliente.newCall(peticion)) { llamada ->
                val inicio = System.nanoTime()
                llamada.execute().use { respuesta ->
                    respuesta.body?.bytes()
                    // Integer division truncates, so a 0.7 ms reply gives 0, which coerceAtLeast
                    // lifts to 1.
                    val ms = (System.nanoTime() - inicio) / 1_000_000L
                    if (respuesta.code in 200..299 && respuesta.header(CABECERA) == "1") {
                        EcoLatencia(ms.coerceAtLeast(1L))
                    } else {
                        EcoSinRespuesta
                    }
                }
            }
        }.getOrElse { except ->
            if (except is CancellationException) throw except
            EcoSinRespuesta
        }
    }

    /** Ejecuta `bloque` en IO y cancela la llamada HTTP si la corrutina se cancela. */
    private suspend fun <T> conCorte(call: Call, bloque: (Call) -> T): T =
        coroutineScope {
            // This child only waits to be cancelled; if the caller is cancelled, it cancels the
            // OkHttp call and unblocks execute on the IO thread.
            val vigia = launch {
                try {
                    awaitCancellation()
                } catch (except: Throwable) {
                    call.cancel()
                    throw except
                }
            }
            try {
                kotlinx.coroutines.withContext(Dispatchers.IO) {
                    ensureActive()
                    bloque(call)
                }
            } finally {
                // Without this, coroutineScope would wait for vigia forever; cancelling it also
                // runs call.cancel() in its catch, after bloque has returned.
                vigia.cancel()
            }
        }

    companion object {
        const val PUERTO = 4280
        const val CABECERA = "X-Etv-Medidor"
        const val RUTA_ECO = "/eco"
        const val RUTA_BAJADA = "/bajada"
        /**
         * Sent as the mb query parameter of the bajada request.
         */
        const val MB_BAJADA = 100
    }
}
