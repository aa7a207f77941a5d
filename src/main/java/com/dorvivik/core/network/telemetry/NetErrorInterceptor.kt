package com.dorvivik.core.network.telemetry

import okhttp3.Interceptor
import okhttp3.Response
import app.telemetry.Telemetry
import tunnel.StringTable
import app.ui3.UiUtils
import java.io.IOException
import java.net.UnknownHostException
import java.util.Locale

/**
 * Telemetría de RED SIN PII: qué categoría de destino produce errores, nunca adónde fue.
 *
 *  - SOLO registra anomalías: respuestas con código ≥400 y fallos de
 *    transporte (I/O). Las respuestas sanas NO emiten nada.
 *  - Categoriza por destino: "panel", "actualizaciones", "central", "otro"
 *    o "proveedor" (todo lo demás). El host NO se registra.
 *  - NO registra paths, query strings ni URLs completas.
 *  - Los 401/403 y las respuestas con el header X-Etv-Frenado no se registran.
 *  - Las llamadas canceladas no se registran; los hosts que no resuelven se
 *    anotan en [TelemetriaDeNombres].
 */
class NetErrorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val canal = clasificar(request.url.host)
        try {
            val response = chain.proceed(request)
            // Toda respuesta recibida se notifica a la telemetría de nombres.
            TelemetriaDeNombres.alResponder()
            val frenado = response.header("X-Etv-Frenado") != null
            val code = response.code
            if (code >= 400 && code != 401 && code != 403 && !frenado) {
                Telemetry.logNetError(code, canal, "http", response.message.ifBlank { null })
            }
            return response
        } catch (e: IOException) {
            // Una llamada cancelada no es una incidencia: se re-lanza sin registrar.
            if (runCatching { chain.call().isCanceled() }.getOrDefault(false)) throw e
            if (e is UnknownHostException) {
                // Dominio que no resuelve: solo se anota el canal, nunca el host.
                TelemetriaDeNombres.fallida(canal)
                throw e
            }
            Telemetry.logNetError(null, canal, "", e.javaClass.simpleName)
            throw e
        }
    }

    companion object {
        /** Clasifica el host en una categoría de destino; [hostDelPanel] permite
         *  reconocer el panel también bajo otro host. */
        internal fun clasificar(host: String, hostDelPanel: String? = UiUtils.sharedToken): String {
            val h = host.lowercase(Locale.ROOT)
            return when {
                h == "panel.streamapp.example" -> "panel"
                hostDelPanel != null && h == hostDelPanel.lowercase(Locale.ROOT) -> "panel"
                h == StringTable.lookup("") -> "actualizaciones"
                h == StringTable.lookup("") ||
                    h == "tmdb.streamapp.example" ||
                    h.endsWith(".streamapp.example") ||
                    h == "streamapp.example" -> "central"
                h.endsWith("open-meteo.com") -> "otro"
                else -> "proveedor"
            }
        }
    }
}
