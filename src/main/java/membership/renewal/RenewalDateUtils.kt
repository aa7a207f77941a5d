/*
 * Counts days to a membership expiry and applies renewal status responses to RenewalMemory. Dates
 * are read in the device's default zone, and applyStatusResponse always returns a copy without
 * changing its input.
 */
package membership.renewal

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit

object RenewalDateUtils {

    /**
     * Días que faltan (o pasaron) entre [now] y [expiresAtIso].
     */
    fun daysUntil(expiresAtIso: String?, now: Long): Int? {
        val zone = ZoneId.systemDefault()
        val expires = parseDate(expiresAtIso, zone) ?: return null
        val today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
        // The result is negative once the date has passed: an expiry three days after today gives
        // 3, and three days before gives -3.
        return ChronoUnit.DAYS.between(today, expires).toInt()
    }

    /** Fecha de vencimiento; acepta instante UTC (`...T00:00:00.000Z`) o `YYYY-MM-DD`. */
    fun parseDate(iso: String?, zone: ZoneId): LocalDate? {
        if (iso.isNullOrBlank()) return null
        // Any parse failure returns null instead of throwing.
        return runCatching {
            if (iso.contains("T")) Instant.parse(iso).atZone(zone).toLocalDate()
            else LocalDate.parse(iso)
        }.getOrNull()
    }

    /** Pure function applying a status response to [memory]. */
    fun applyStatusResponse(
        memory: RenewalMemory,
        code: Int?,
        route: String?,
        originalRoute: String?,
        withdrawn: Boolean,
        now: Long,
    ): RenewalMemory = when (code) {
        200 -> {
            val resolved = memory.copy(
                panel = ModoRuta.CON_RUTA,
                noRouteUntilMs = 0L,
            )
            // A withdrawal wins. Otherwise an original route marks a renewal request, keeping any
            // earlier requestedAt, unless a withdrawal was already confirmed.
            when {
                withdrawn -> resolved.copy(response = RenewalResponse.BAJA_CONFIRMADA)
                originalRoute != null && resolved.response != RenewalResponse.BAJA_CONFIRMADA ->
                    resolved.copy(
                        response = RenewalResponse.RENOVAR_PEDIDA,
                        requestedAt = resolved.requestedAt ?: originalRoute,
                    )
                else -> resolved
            }
        }
        // A 404 holds the no-route panel for one day, which is now plus 86,400,000 ms.
        404 -> memory.copy(
            panel = ModoRuta.SIN_RUTA,
            noRouteUntilMs = now + TimeUnit.DAYS.toMillis(1),
        )
        // Code 409 changes the panel only for route "sin_fecha"; other codes and null return
        // memory unchanged.
        409 -> if (route == "sin_fecha") memory.copy(panel = ModoRuta.SIN_FECHA) else memory
        else -> memory
    }
}
