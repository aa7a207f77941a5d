/*
 * Checks RenewalDateUtils at a fixed instant: daysUntil counts whole calendar days to a date text
 * and gives null for text that is no date, and applyStatusResponse folds a panel status answer
 * into a RenewalMemory. A 200 records a renewal request or a confirmed withdrawal, 404 marks the
 * panel as having no route for one day, a 409 with the sin_fecha reason marks it as without date,
 * and any other answer returns the memory unchanged.
 */
package membership.renewal

import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RenewalDateUtilsTest {
    /**
     * One hour past local midnight, so counts that come out whole show that days are calendar
     * dates, not 24-hour blocks from now.
     */
    private val now = LocalDate.of(2026, 3, 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + 3_600_000

    @Test fun daysUntilCountsCalendarDaysEitherWayAndRejectsBadDates() {
        // Five days ahead gives 5, two days back gives -2 and the same day gives 0.
        assertEquals(5, RenewalDateUtils.daysUntil("2026-03-06", now))
        assertEquals(-2, RenewalDateUtils.daysUntil("2026-02-27", now))
        assertEquals(0, RenewalDateUtils.daysUntil("2026-03-01", now))
        assertNull(RenewalDateUtils.daysUntil("mañana", now))
        assertNull(RenewalDateUtils.daysUntil(" ", now))
    }

    @Test fun statusAnswersMoveTheMemory() {
        val nueva = RenewalMemory(expiresAt = "2026-03-20")
        val pedida = RenewalDateUtils.applyStatusResponse(nueva, 200, null, "2026-02-28", false, now)
        assertEquals(RenewalResponse.RENOVAR_PEDIDA, pedida.response)
        assertEquals("2026-02-28", pedida.requestedAt)
        assertEquals(ModoRuta.CON_RUTA, pedida.panel)
        // A confirmed withdrawal is never turned back into a request.
        val baja = RenewalDateUtils.applyStatusResponse(pedida, 200, null, null, true, now)
        assertEquals(RenewalResponse.BAJA_CONFIRMADA, baja.response)
        // Once BAJA_CONFIRMADA is set, a later 200 with a request date returns the memory equal to
        // what it was.
        assertEquals(baja, RenewalDateUtils.applyStatusResponse(baja, 200, null, "2026-03-02", false, now))

        val sinRuta = RenewalDateUtils.applyStatusResponse(nueva, 404, null, null, false, now)
        assertEquals(ModoRuta.SIN_RUTA, sinRuta.panel)
        // The no-route window ends exactly one day after now.
        assertEquals(now + TimeUnit.DAYS.toMillis(1), sinRuta.noRouteUntilMs)
        assertEquals(ModoRuta.SIN_FECHA, RenewalDateUtils.applyStatusResponse(nueva, 409, "sin_fecha", null, false, now).panel)
        assertEquals(nueva, RenewalDateUtils.applyStatusResponse(nueva, 409, "otra", null, false, now))
        assertEquals(nueva, RenewalDateUtils.applyStatusResponse(nueva, 500, null, null, false, now))
    }
}
