package app.account.ui

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

/**
 * Textos de fecha y de estado de conexión de los dispositivos, en la zona que se indique.
 */
internal object ConnectionFormatter {
    /**
     * DateTimeFormatter is immutable and thread-safe, so these shared instances can be used from
     * any thread.
     */
    val DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern(
        "dd/MM/yyyy",
        Locale.forLanguageTag("es-ES")
    )

    val TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern(
        "HH:mm",
        Locale.forLanguageTag("es-ES")
    )

    /**
     * Línea de estado de conexión del dispositivo:
     *  - este dispositivo: «Conectado ahora» si la conexión va cifrada, si no
     *    «Sin conexión cifrada»;
     *  - los demás: «Conectado ahora» si el último handshake fue hace menos de 3 minutos,
     *    si no «Última conexión: …»; sin dato de handshake, un aviso sin estado.
     */
    fun connectionStatus(
        connected: Boolean,
        encrypted: Boolean,
        lastHandshakeAt: String?,
        ahora: Instant,
        zona: ZoneId
    ): TextStatus {
        // For this device, only encrypted decides the text. lastHandshakeAt is ignored.
        if (connected) {
            return if (encrypted) TextStatus("Conectado ahora", true, true) else TextStatus("Sin conexión cifrada", false, true)
        }
        // A handshake later than ahora gives a negative gap, so it also counts as connected.
        val handshakeInstant = parseInstant(lastHandshakeAt)
            ?: return TextStatus("Su conexión no se puede ver desde aquí", false, false)
        // Menos de 3 minutos desde el último handshake cuenta como conectado.
        if (ChronoUnit.MILLIS.between(handshakeInstant, ahora) < 180_000L) {
            return TextStatus("Conectado ahora", true, true)
        }
        val lastZoned = handshakeInstant.atZone(zona)
        val today = ahora.atZone(zona).toLocalDate()
        val handshakeDay = lastZoned.toLocalDate()
        // This counts calendar dates in zona, not 24-hour spans. For example, 23:50 yesterday seen
        // at 00:10 today is 1 day, "ayer". A later date gives a negative count, which falls into
        // "hoy".
        val daysAgo = ChronoUnit.DAYS.between(handshakeDay, today)
        val whenText = when {
            daysAgo <= 0L -> "hoy, " + TIME_FORMAT.format(lastZoned)
            daysAgo == 1L -> "ayer, " + TIME_FORMAT.format(lastZoned)
            // This branch covers 2 to 6 days.
            daysAgo < 7L -> "hace $daysAgo" + " días"
            else -> "el " + DATE_FORMAT.format(lastZoned)
        }
        return TextStatus("Última conexión: " + whenText, false, true)
    }

    /** Parseo tolerante del instante ISO del backend: null si falta, está en blanco o no se puede leer. */
    fun parseInstant(raw: String?): Instant? {
        if (raw == null || raw.isBlank()) return null
        // Any parse failure becomes null instead of an exception.
        return runCatching { Instant.parse(raw) }.getOrNull()
    }

    /**
     * «Vinculado el dd/MM/yyyy» en la zona indicada, o null si el backend no mandó el campo.
     */
    fun linkedSinceText(raw: String?, zona: ZoneId): String? {
        val instant = parseInstant(raw) ?: return null
        return "Vinculado el " + DATE_FORMAT.format(instant.atZone(zona))
    }
}
