package com.dorvivik.core.network.telemetry

import app.backoff.RetryState
import java.io.InterruptedIOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * RETRY TRANSPARENTE de respuestas 503.
 *
 * Reglas (todas a la vez):
 *  - SOLO 503.
 *  - máximo 2 reintentos, backoff exponencial (500ms/1000ms) más un jitter
 *    aleatorio de hasta +40%.
 *  - SOLO GET/HEAD: los POST NO se repiten.
 *  - Una respuesta con el header X-Etv-Frenado corta los reintentos.
 *
 * Resultado SILENCIOSO: solo contadores en [RetryState], sin eventos por llamada.
 */
class Reintento503Interceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val reintentable = (
            request.method.equals("GET", ignoreCase = true) ||
            request.method.equals("HEAD", ignoreCase = true)
        )
        var response = chain.proceed(request)
        var intento = 1 // número del reintento que toca ahora
        while (reintentable && 503 == response.code && intento < 3) { // 1 llamada + 2 reintentos
            response.close() // libera la conexión antes de pegar otra vez
            val base = 500L shl (intento - 1).coerceAtLeast(0)
            val jitter = base * 0.4
            val esperaMs = base + (Math.random().coerceIn(0.0, 1.0) * jitter).toLong()
            synchronized(RetryState) { RetryState.maxRetries++ }
            try {
                Thread.sleep(esperaMs)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                throw InterruptedIOException("reintento 503 interrumpido")
            }
            intento++
            response = chain.proceed(request)
            // Respuesta con X-Etv-Frenado: no se reintenta más ni se cuenta;
            // se devuelve tal cual.
            if (response.header("X-Etv-Frenado") != null) return response
            if (response.code != 503) {
                // Recuperado: la respuesta tras el reintento ya no es 503.
                synchronized(RetryState) { RetryState.retryCount++ }
            }
        }
        return response
    }
}
