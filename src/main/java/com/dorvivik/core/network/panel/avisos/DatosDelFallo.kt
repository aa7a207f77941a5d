package com.dorvivik.core.network.panel.avisos

import app.telemetry.EventSanitizer
import java.time.Instant

/**
 * Recorta y sanea campo por campo el error del aviso antes de enviarlo al
 * panel, usando [EventSanitizer.scrubValue] para cada texto.
 */
object DatosDelFallo {

    /**
     * Applies only to detalle; the other text fields use their own tighter limits.
     */
    private const val MAX_TEXTO = 120

    /**
     * Scrubs before cutting so the limit counts the scrubbed text, then trims what the cut leaves.
     * Blank results become null. With max 40, a 50-character scrubbed value keeps its first 40
     * characters.
     */
    private fun texto(clave: String, valor: String, max: Int): String? =
        EventSanitizer.scrubValue(clave, valor).take(max).trim().ifEmpty { null }

    /**
     * Cada string pasa por scrubValue + limite, y cada numero por su rango valido.
     */
    fun saneado(e: ErrorDelAviso): ErrorDelAviso = e.copy(
        tipo = e.tipo?.let { texto("tipo", it, 40) },
        codigoMedia3 = e.codigoMedia3?.let { texto("codigo", it, 60) },
        http = e.http?.takeIf { it in 100..599 },
        respuesta = e.respuesta?.copy(
            estado = e.respuesta.estado?.takeIf { it in 100..599 },
            contentType = e.respuesta.contentType?.let { texto("contentType", it, 80) },
            contentLength = e.respuesta.contentLength?.takeIf { it >= 0 }
        ),
        motor = e.motor?.let { texto("motor", it, 20) },
        formato = e.formato?.let { texto("formato", it, 60) },
        posMs = e.posMs?.let { if (it < 0) 0L else it },
        msDesdeQuePulso = e.msDesdeQuePulso?.let { if (it < 0) 0L else it },
        detalle = e.detalle?.let { texto("detalle", it, MAX_TEXTO) }
    )

    /** Marcador de instante del aviso (ISO-8601, UTC). */
    fun ahora(): String = Instant.now().toString()
}
