package app.player

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale

/** Funciones puras de formato de tiempo/fecha. */
internal object TimeFormatter {
    private val MONTHS_ES = listOf(
        "enero", "febrero", "marzo", "abril", "mayo", "junio",
        "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre",
    )

    /**
     * Devuelve "hoy" o "ayer" si la fecha coincide con ellas en la zona horaria
     * [zone]; si no, "el 5 de mayo" o "el 13 de febrero de 2026".
     * Devuelve null si [epochMs] es 0 o negativo (sin dato).
     */
    fun formatRelativeDate(epochMs: Long, today: LocalDate, zone: ZoneId): String? {
        if (epochMs <= 0L) return null
        // The date is taken in [zone], so an instant shortly after midnight UTC can fall on the
        // previous local day.
        val date = Instant.ofEpochMilli(epochMs).atZone(zone).toLocalDate()
        return when (date) {
            today -> "hoy"
            // LocalDate arithmetic handles month and year boundaries, so 1 January yields 31
            // December as "ayer".
            today.minusDays(1) -> "ayer"
            else -> {
                // monthValue runs from 1 to 12, so subtracting 1 gives list indexes 0 to 11.
                val month = MONTHS_ES[date.monthValue - 1]
                if (date.year == today.year) "el ${date.dayOfMonth} de $month"
                else "el ${date.dayOfMonth} de $month de ${date.year}"
            }
        }
    }

    /**
     * Formato compacto de una duración: "m:ss" sin horas, "h:mm:ss" con horas.
     * Los valores negativos cuentan como 0.
     */
    fun formatDuration(millis: Long): String {
        // Integer division truncates, so 59_999 ms becomes 59 s.
        val totalSeconds = if (millis < 0) 0L else millis / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            // Locale.ROOT keeps ASCII digits whatever the device locale. For example, 3_725_000 ms
            // gives "1:02:05".
            String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            // Minutes are not padded here. For example, 65_000 ms gives "1:05".
            String.format(Locale.ROOT, "%d:%02d", minutes, seconds)
        }
    }
}
