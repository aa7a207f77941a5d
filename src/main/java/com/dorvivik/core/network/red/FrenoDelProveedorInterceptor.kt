/*
 * Throttles calls to the provider's server and records failures against one of two shared
 * ProviderThrottle objects: the API throttle or the video throttle. While a throttle still has
 * wait time left, the request never leaves the device and a made-up 429 is returned instead.
 * Otherwise the real response or exception is inspected to record timeouts, refused connections,
 * 429/502/503/504 replies and repeated API 404s. A normal response clears the 404 streak. Each
 * call is also marked in LlamadasDelProveedor, so other code can tell provider calls and throttled
 * calls apart.
 */
package com.dorvivik.core.network.red

import app.backoff.ProviderThrottle
import app.backoff.SizeFetcher
import app.backoff.ThrottleConfig
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Frena las peticiones al proveedor mientras quede espera pendiente, respondiendo un 429
 * hecho a mano, y apunta en el freno que les toca los 429, los 5xx, los timeouts, las
 * conexiones rechazadas y los 404 repetidos.
 */
internal class FrenoDelProveedorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val peticion = chain.request()

        // The path is lowercased so the suffix checks ignore case, e.g. "/Player_API.php" still
        // picks the API throttle.
        val ruta: String = peticion.url.encodedPath.lowercase(Locale.ROOT)
        // Las rutas de la API del panel llevan su propio freno
        val metro: ProviderThrottle = if (
            ruta.endsWith("/player_api.php") ||
            ruta.endsWith("/xmltv.php") ||
            ruta.endsWith("/get.php") ||
            ruta.endsWith("/panel_api.php")
        ) ThrottleConfig.apiThrottle else ThrottleConfig.videoThrottle
        val cuentaatras: Long = metro.remainingMillis(ThrottleConfig.nowMillis())
        // This runs before any early return, so every call through here is marked, and the
        // throttled flag sticks once set.
        LlamadasDelProveedor.marcar(chain.call(), cuentaatras > 0)
        if (cuentaatras > 0) {
            // The remaining time is read again, so if the block ended between the two reads there
            // is no reason and the header falls back to "1".
            val motivo: SizeFetcher? =
                if (metro.remainingMillis(ThrottleConfig.nowMillis()) > 0) metro.blockReason else null
            // Retry-After example: 1001 ms left gives (1001 + 999) / 1000 = 2 seconds.
            val respuesta = Response.Builder()
                .request(peticion)
                .protocol(Protocol.HTTP_1_1)
                // Redondeo hacia arriba a segundos enteros
                .header("Retry-After", ((cuentaatras + 999) / 1000).toString())
                .header(CABECERA_DE_LA_TELE, motivo?.value ?: "1")
                .code(429)
                .message(MENSAJE)
                .body("".toResponseBody(null))
                .build()
            return respuesta
        }
        val respuesta: Response
        try {
            respuesta = chain.proceed(peticion)
        } catch (excepcion: IOException) {
            // The whole cause chain is searched, so a timeout wrapped inside another IOException
            // still counts.
            if (
                generateSequence<Throwable>(excepcion) { it.cause }.any { causa ->
                    causa is SocketTimeoutException ||
                        (causa is InterruptedIOException &&
                            causa.message?.contains("timeout", ignoreCase = true) == true)
                }
            ) {
                ProviderThrottle.registerFailure(metro, SizeFetcher.TIEMPO_AGOTADO, null)
            } else if (
                // Conexión rechazada
                generateSequence<Throwable>(excepcion) { it.cause }.any {
                    it is ConnectException && (it.message ?: "").run {
                        contains("refused", ignoreCase = true) || contains("ECONNREFUSED", ignoreCase = true)
                    }
                }
            ) {
                ProviderThrottle.registerFailure(metro, SizeFetcher.CONEXION_RECHAZADA, null)
            }
            // Every IOException is rethrown, and kinds other than timeouts and refusals record
            // nothing.
            throw excepcion
        }
        // Only these four codes count as failures; a 500, for example, is treated like a success
        // below.
        val motivo: SizeFetcher? = when (respuesta.code) {
            429 -> SizeFetcher.DEMASIADAS_PETICIONES
            502, 504 -> SizeFetcher.ERROR_DEL_SERVIDOR
            503 -> SizeFetcher.NO_DISPONIBLE
            else -> null
        }
        if (motivo != null) {
            val ahora = System.currentTimeMillis()
            // "120" becomes 120000 ms, while an RFC 1123 date becomes the ms left until it. A past
            // date is clamped to 0, and an unparseable or blank value gives null.
            val espera: Long? = respuesta.header("Retry-After")?.trim()?.takeIf { it.isNotEmpty() }?.let { valor ->
                val segundos = valor.toLongOrNull()
                if (segundos != null) {
                    // Una cantidad en segundos
                    (segundos * 1000L).coerceAtLeast(0L)
                } else {
                    // Una fecha: la hora absoluta a la que termina el freno
                    runCatching {
                        ZonedDateTime.parse(valor, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant()
                            .toEpochMilli() - ahora
                    }.getOrNull()?.coerceAtLeast(0L)
                }
            }
            // The server's own response is still returned to the caller, not replaced.
            ProviderThrottle.registerFailure(metro, motivo, espera)
            return respuesta
        }
        // En la API, tres 404 seguidos frenan
        if (respuesta.code == 404 && metro === ThrottleConfig.apiThrottle) {
            val ahora = ThrottleConfig.nowMillis()
            val aleatorio = Math.random()
            // The throttle objects are shared by all calls, so the counters are changed under its
            // lock.
            synchronized(metro) {
                metro.limitHits += 1
                // Three 404s in a row start a block; any ordinary response resets the streak
                // through limitHits = 0 below.
                if (metro.limitHits >= 3) {
                    metro.computeBlock(SizeFetcher.NO_ENCONTRADO, null, ahora, aleatorio)
                    return respuesta
                }
                // Only the first failure time is stored; after 30 s or more, failureCount goes
                // back to 0 without updating lastFailureTime.
                val ultimo = metro.lastFailureTime
                if (ultimo == null) metro.lastFailureTime = ahora
                else if (ahora - ultimo >= 30_000L) metro.failureCount = 0
            }
            return respuesta
        }
        val ahora = ThrottleConfig.nowMillis()
        synchronized(metro) {
            metro.limitHits = 0
            val ultimo = metro.lastFailureTime
            if (ultimo == null) metro.lastFailureTime = ahora
            else if (ahora - ultimo >= 30_000L) metro.failureCount = 0
        }
        return respuesta
    }

    companion object {
        /**
         * CodigoHttp.deLaCargaInicial reads this header to treat a throttled "404" as a real 404.
         */
        const val CABECERA_DE_LA_TELE: String = "X-Etv-Frenado"
        const val MENSAJE: String = "Too Many Requests"
    }
}

/** What the throttled reply's header says: "404" for repeated not-founds (read by [CodigoHttp]), else the reason's label. */
private val SizeFetcher.value: String get() = if (this == SizeFetcher.NO_ENCONTRADO) "404" else label
