/*
 * Returns whether to refresh and a reason code. The checks run in a fixed order and the first one
 * that matches decides. Failure backoff comes first, then an empty cache, a running sync, a forced
 * refresh, a missing sync, a version change, the clock going backwards, a new calendar day and
 * finally the one-hour interval.
 */
package app.classification

import java.time.Instant
import java.time.ZoneId

/**
 * Decide si toca refrescar y por qué: espera tras fallos, caché vacía,
 * actualización en curso, refresco forzado, versión distinta, reloj hacia
 * atrás, primer refresco del día o intervalo de una hora.
 */
object RefreshPolicy {

    const val MINUTE = 60_000L

    fun decide(now: Long, lastSyncAt: Long, observedVersion: Long, currentVersion: Long, force: Boolean, cacheEmpty: Boolean, lastFailureAt: Long, failureCount: Int, syncRunning: Boolean): Decision {
        val zone: ZoneId = ZoneId.systemDefault()
        // The backoff is skipped when now is earlier than the last failure.
        if (failureCount > 0 && now >= lastFailureAt) {
            val sinceFailure = now - lastFailureAt
            // An empty cache always waits 5 minutes. Otherwise the wait grows with the count: 1
            // failure waits 5 minutes, 2 wait 15 and 3 or more wait 60. Example: 2 failures and 10
            // minutes elapsed gives 10 < 15, so it waits.
            val retryWindow = if (cacheEmpty) 5 * MINUTE else when (failureCount) {
                0 -> 0L
                1 -> 5 * MINUTE
                2 -> 15 * MINUTE
                else -> 60 * MINUTE
            }
            if (sinceFailure < retryWindow) return Decision(false, "espera_tras_fallo")
        }
        // This check comes before the running-sync check, so an empty cache asks for a refresh
        // even while a sync is running.
        if (cacheEmpty) return Decision(true, "vacio")
        if (syncRunning) return Decision(false, "actualizacion_en_curso")
        if (force) return Decision(true, "forzada")
        // A lastSyncAt of 0 or less counts as never synced.
        if (lastSyncAt <= 0L) return Decision(true, "nunca")
        if (observedVersion != currentVersion) return Decision(true, "actualizacion")
        if (now < lastSyncAt) return Decision(true, "reloj")
        // Days are compared in the device's default time zone, so a sync at 23:50 and a check at
        // 00:05 count as different days.
        val sameDay = Instant.ofEpochMilli(now).atZone(zone).toLocalDate() ==
            Instant.ofEpochMilli(lastSyncAt).atZone(zone).toLocalDate()
        if (!sameDay) return Decision(true, "primera_del_dia")
        // Example: last sync at 09:00 on the same day. A check at 09:59 gives "reciente", and one
        // at 10:00 gives "intervalo".
        return if (now - lastSyncAt >= 60 * MINUTE) Decision(true, "intervalo") else Decision(false, "reciente")
    }

}
