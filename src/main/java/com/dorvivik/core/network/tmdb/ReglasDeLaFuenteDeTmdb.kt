package com.dorvivik.core.network.tmdb

/**
 * Las reglas de la fuente del catálogo TMDB, **en puro**: aquí no hay ni reloj ni red;
 * `ahoraMs` entra como dato.
 */
object ReglasDeLaFuenteDeTmdb {

    /** Las tres procedencias del catálogo: panel, ninguna y dorvivik. */
    enum class Fuente(val clave: String) {
        PANEL("panel"),
        NINGUNA("ninguna"),
        DORVIVIK("dorvivik"),
    }

    /** La fuente vigente y cuándo volver a revisarla. */
    data class Estado(
        val fuente: Fuente,
        val revisarEnMs: Long,
        /** El panel respondió 404/405: esta versión del panel no sirve la fuente. */
        val panelViejo: Boolean = false,
    )

    /** Qué hacer según la respuesta del panel: un dato, el pasajero, o el "no lo tengo". */
    sealed class AlResponder {
        /** 2xx → hay dato. */
        object Dato : AlResponder()
        /** 404 → el panel no lo tiene. */
        object NoLoTiene : AlResponder()

        /**
         * Respuesta pasajera: `revisarLaFuente` pide volver a preguntar por la fuente y
         * `pausaMs` es la espera antes de reintentar.
         */
        data class Pasajero(val revisarLaFuente: Boolean, val pausaMs: Long) : AlResponder()
    }

    const val REVISAR_MINIMO_MS = 60_000L // un minuto
    const val REVISAR_MAXIMO_MS = 86_400_000L // un día
    const val REVISAR_TRAS_UN_FALLO_MS = 15 * 60_000L // cuarto de hora
    const val REVISAR_PANEL_VIEJO_MS = 86_400_000L

    /**
     * Tras una pregunta al catálogo: un 2xx con una fuente conocida activa esa fuente y agenda
     * según `revisarEnSegundos` (6 h por defecto, entre un minuto y un día); un 404/405 fija
     * `panelViejo`; lo demás conserva la fuente anterior y reintenta en un cuarto de hora.
     */
    fun trasPreguntar(
        codigo: Int?,
        fuenteDelCuerpo: String?,
        revisarEnSegundos: Long?,
        anterior: Fuente?,
        ahoraMs: Long,
    ): Estado = when {
        // A 2xx whose body names no known source fails this test and falls to the last branch,
        // like any other failure.
        codigo in 200..299 && Fuente.entries.firstOrNull { it.clave == fuenteDelCuerpo } != null -> {
            val fuente = Fuente.entries.first { it.clave == fuenteDelCuerpo }
            // Example: no value gives 6 h = 21_600_000 ms; 30 s is raised to 60_000 ms; 200_000 s
            // is cut to 86_400_000 ms.
            val revisarMs = ((revisarEnSegundos ?: 6 * 3600L) * 1000L).coerceIn(60_000L, 86_400_000L)
            Estado(fuente, ahoraMs + revisarMs)
        }
        // This ignores `anterior` and always returns to DORVIVIK, then asks again only after a
        // day.
        codigo == 404 || codigo == 405 ->
            Estado(Fuente.DORVIVIK, ahoraMs + REVISAR_PANEL_VIEJO_MS, panelViejo = true)
        else -> Estado(anterior ?: Fuente.DORVIVIK, ahoraMs + REVISAR_TRAS_UN_FALLO_MS)
    }

    /** El nombre del evento que describe la fuente del estado. */
    fun evento(e: Estado): String =
        if (e.panelViejo) "tmdb:fuente:panel_viejo" else "tmdb:fuente:${e.fuente.clave}"

    /** El `motivo` del cuerpo JSON de la respuesta, si lo hay. */
    fun motivoDelCuerpo(cuerpo: String?): String? {
        if (cuerpo == null) return null
        // Only the first `"motivo"` counts, and it must be 1–40 lowercase letters or underscores.
        // Any other value gives null, so `alResponderElPanel` takes its generic branch.
        val motivo = Regex("\"motivo\"\\s*:\\s*\"([a-z_]{1,40})\"").find(cuerpo)?.groupValues?.get(1)
        return motivo
    }

    /**
     * Los pasajeros: el 503 `limite` respeta `Retry-After` (10 s por defecto, entre 1 s y
     * 10 min); `sin_clave`, `clave_rechazada` y 401 piden revisar la fuente; el resto, sin pausa.
     */
    fun alResponderElPanel(codigo: Int, motivo: String?, retryAfterS: Long?): AlResponder = when {
        codigo in 200..299 -> AlResponder.Dato
        codigo == 404 -> AlResponder.NoLoTiene
        // Example: no Retry-After gives 10_000 ms; 0 s gives 1_000 ms; 3600 s is cut to 600_000
        // ms.
        codigo == 503 && motivo == "limite" ->
            AlResponder.Pasajero(revisarLaFuente = false, pausaMs = ((retryAfterS ?: 10L) * 1000).coerceIn(1_000L, 10 * 60_000L))
        codigo == 503 && motivo == "sin_clave" -> AlResponder.Pasajero(revisarLaFuente = true, pausaMs = 0L)
        // A 401 asks to check the source again whatever the `motivo`. A 503 or 502 with any other
        // `motivo` ends in the generic pass.
        codigo == 401 -> AlResponder.Pasajero(revisarLaFuente = true, pausaMs = 0L)
        codigo == 502 && motivo == "clave_rechazada" -> AlResponder.Pasajero(revisarLaFuente = true, pausaMs = 0L)
        else -> AlResponder.Pasajero(revisarLaFuente = false, pausaMs = 0L)
    }
}
