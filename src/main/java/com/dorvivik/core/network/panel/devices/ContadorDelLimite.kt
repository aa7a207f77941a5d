package com.dorvivik.core.network.panel.devices

import text.StringUtils
import util.Countdown
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Cálculo y formato de la cuenta atrás de un bloqueo por límite de dispositivos.
 * Lógica pura: recibe los milisegundos ya leídos por quien la llama.
 */
object ContadorDelLimite {

    /** Formateadores en español de España ("dd/MM/yyyy", "HH:mm", hora en 24 h). */
    private val FECHA: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.forLanguageTag("es-ES"))
    private val HORA: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm", Locale.forLanguageTag("es-ES"))

    /**
     * Crea el bloqueo recién recibido. Los segundos negativos cuentan como cero; el
     * instante de desbloqueo se ancla a la hora del panel si la hay y, si no, a la de la tele.
     */
    fun bloqueo(
        segundos: Int,
        peldano: Int,
        ahoraElapsedMs: Long,
        horaDelPanelMs: Long?,
        horaDeLaTeleMs: Long,
    ): Bloqueo {
        val segundosAcotados = if (segundos < 0) 0 else segundos
        // Int times 1_000L is computed as Long, so a large count of seconds doesn't overflow.
        val retry = horaDelPanelMs
            ?.let { it + segundosAcotados * 1_000L }
            ?: (horaDeLaTeleMs + segundosAcotados * 1_000L)
        return Bloqueo(segundosAcotados, peldano, ahoraElapsedMs, retry)
    }

    /**
     * Texto con la fecha y la hora en que vuelve a estar disponible ("Disponible de nuevo
     * el dd/MM/yyyy a las HH:mm."), en la [zona] dada. Se redondea al minuto hacia arriba
     * para no anunciar el desbloqueo antes de tiempo.
     */
    fun disponibleDeNuevo(wallClockMs: Long, zona: ZoneId): String {
        val minutoDeMs = 60_000L
        // Ceiling to the whole minute: 90_000 ms becomes 120_000 ms, while 120_000 stays as it is
        // because of the -1.
        val arribaRedondeado = ((wallClockMs + minutoDeMs - 1) / minutoDeMs) * minutoDeMs
        val instante: ZonedDateTime = Instant.ofEpochMilli(arribaRedondeado).atZone(zona)
        return "Disponible de nuevo el ${FECHA.format(instante)} a las ${HORA.format(instante)}."
    }

    /**
     * Segundos que le quedan al bloqueo [b] según el reloj monotónico [ahoraElapsedMs],
     * redondeados hacia arriba; nunca negativos.
     */
    fun restante(b: Bloqueo, ahoraElapsedMs: Long): Long {
        // Elapsed time comes from the monotonic clock, so changing the wall clock doesn't stretch
        // the lock; a reading earlier than receipt counts as zero.
        val transcurridoMs = (ahoraElapsedMs - b.recibidoElapsedMs).coerceAtLeast(0L)
        val restanteAnclaMs = b.segundos * 1_000L - transcurridoMs
        if (restanteAnclaMs <= 0L) return 0L
        // Round up so a partial second still shows: 1_001 ms left gives 2, exactly 1_000 gives 1.
        return ((restanteAnclaMs + 999) / 1_000)
    }

    /** Descompone [segundos] (los negativos cuentan como cero) en horas, minutos y segundos. */
    fun partes(segundos: Long): Countdown {
        // Hours don't wrap at 24: 90_061 s splits into 25 h, 1 min, 1 s.
        val total = segundos.coerceAtLeast(0)
        return Countdown(
            StringUtils.componenteConDosCifras(2, (total / 3_600).toString()),
            StringUtils.componenteConDosCifras(2, ((total % 3_600) / 60).toString()),
            StringUtils.componenteConDosCifras(2, (total % 60).toString()),
        )
    }
}
