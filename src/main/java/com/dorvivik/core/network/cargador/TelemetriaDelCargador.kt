/*
 * Turns a Cargador's counters into short telemetry strings and routes its events either to the
 * Android log or to Telemetry. Each event is handled in two separate steps, so a failure in
 * logging does not stop the telemetry action.
 */
package com.dorvivik.core.network.cargador

import android.util.Log
import app.telemetry.Telemetry

object TelemetriaDelCargador {

    private const val TAG = "ETV_CARGADOR"

    /**
     * Seconds of stall come from milliseconds and megabytes from bytes, both by integer division,
     * and the text is cut to 64 characters.
     */
    fun resumen(c: Cargador): String {
        val conexiones = c.conexiones
        val reconexiones = c.reconexiones
        val atascoS = c.msSinDatos / 1000
        val totalMb = c.bytesBajados / (1024 * 1024)
        return "cargador:titulo:$conexiones:$reconexiones:$atascoS:$totalMb"
            .take(64)
    }

    fun colchon(c: Cargador): String {
        // Bytes per minute divided by 60 gives bytes per second, at least 1 to avoid dividing by
        // zero; at 37,500,000 per minute that is 625,000, so 6,250,000 bytes ahead reads as 10 s.
        val bpm = (c.ventana.bytesPorMinuto / 60).coerceAtLeast(1)
        val segundos = c.porDelante() / bpm
        return "cargador:colchon:$segundos"
    }

    fun suceso(s: Cargador.Suceso) {
        runCatching {
            when (s) {
                is Cargador.Suceso.Conecta ->
                    Log.w(TAG, "conecta desde=${s.desde} n=${s.conexiones} reconexion=${s.esReconexion}")
                is Cargador.Suceso.Suelta ->
                    Log.w(TAG, "suelta: ${s.motivo}")
                is Cargador.Suceso.Corte ->
                    Log.w(TAG, "corte desde=${s.desde} (${s.reconexiones})")
                is Cargador.Suceso.Estado ->
                    Log.w(
                        TAG,
                        "estado: lleno=${s.lleno} porDelante=${s.porDelanteMb} MB de ${s.limiteMb} MB · quieta ${s.quietoS} s (la movió: ${s.movio})",
                    )
                else -> Unit
            }
        }
        // Only reconnections, completion and index results reach Telemetry; other events, first
        // connections included, are only logged.
        runCatching {
            when (s) {
                is Cargador.Suceso.Conecta -> if (s.esReconexion) {
                    Telemetry.logAction("cargador:reconecta:${s.conexiones}")
                }
                is Cargador.Suceso.Completo -> Telemetry.logAction("cargador:completo")
                is Cargador.Suceso.Indice -> Telemetry.logAction(
                    "cargador:indice:${if (s.encontrado) "exacto" else "no"}:" +
                        if (s.sembrado) "guardado" else "bajado",
                )
                else -> Unit
            }
        }
    }
}
