/*
 * Builds short Spanish date labels by indexing fixed day and month name tables, and leaves the
 * clock time to ScheduleUtils.formatTime.
 */
package app.schedule

object DateFormats {
    val dayNames: Array<String> = arrayOf("LUN", "MAR", "MIÉ", "JUE", "VIE", "SÁB", "DOM")
    val monthNames: Array<String> = arrayOf("ENE", "FEB", "MAR", "ABR", "MAY", "JUN", "JUL", "AGO", "SEP", "OCT", "NOV", "DIC")

    /**
     * dayOfWeek.value runs from 1 for Monday to 7, so subtracting 1 indexes dayNames; Wednesday 5
     * March at 9:07 gives "MIÉ 5 MAR · 09:07".
     */
    fun formatDateTime(now: java.time.LocalDateTime): String =
        "${dayNames[now.dayOfWeek.value - 1]} ${now.dayOfMonth} ${monthNames[now.monthValue - 1]} · ${ScheduleUtils.formatTime(now.hour, now.minute)}"

    /**
     * Unlimited wins over any duracion; a blank duracion, or one that is not an ISO instant,
     * yields null because runCatching catches the parse failure.
     */
    fun formatExpiry(duracion: String?, ilimitada: Boolean): String? = when {
        ilimitada -> "ILIMITADO"
        duracion.isNullOrBlank() -> null
        else -> runCatching {
            // The instant is read in the device's default zone, so the shown day can differ from
            // the UTC date.
            val date = java.time.Instant.parse(duracion).atZone(java.time.ZoneId.systemDefault()).toLocalDate()
            "EXPIRA ${date.dayOfMonth} ${monthNames[date.monthValue - 1]}"
        }.getOrNull()
    }
}
