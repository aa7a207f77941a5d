/*
 * Checks ConnectionFormatter's outputs at a fixed instant in UTC. For this device the tunnel flag
 * decides the text. For other devices the last handshake's age picks among now, today, yesterday,
 * days ago and a plain date, and an unparsable value gives a not-visible status.
 */
package app.account.ui

import java.time.Instant
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ConnectionFormatterTest {
    private val ahora = Instant.parse("2026-03-10T12:00:00Z")
    private val utc = ZoneOffset.UTC

    /**
     * Passes false for both leading flags, the case where only the handshake and its age decide.
     */
    private fun estado(lastHandshake: String?) = ConnectionFormatter.connectionStatus(false, false, lastHandshake, ahora, utc)

    @Test fun thisDeviceShowsItsTunnelAndOthersTheirLastHandshake() {
        assertEquals(TextStatus("Conectado ahora", true, true), ConnectionFormatter.connectionStatus(true, true, null, ahora, utc))
        assertEquals(TextStatus("Sin conexión cifrada", false, true), ConnectionFormatter.connectionStatus(true, false, "2026-03-10T11:59:00Z", ahora, utc))
        // A handshake 2 min 30 s before ahora still reads as now; one ten minutes back already
        // shows the time.
        assertEquals("Conectado ahora", estado("2026-03-10T11:57:30Z").texto)
        assertEquals("Última conexión: hoy, 11:50", estado("2026-03-10T11:50:00Z").texto)
        assertEquals("Última conexión: ayer, 23:50", estado("2026-03-09T23:50:00Z").texto)
        assertEquals("Última conexión: hace 3 días", estado("2026-03-07T08:00:00Z").texto)
        assertEquals("Última conexión: el 01/03/2026", estado("2026-03-01T08:00:00Z").texto)
        assertEquals(TextStatus("Su conexión no se puede ver desde aquí", false, false), estado("no es una fecha"))
        assertNull(ConnectionFormatter.linkedSinceText(null, utc))
        assertEquals("Vinculado el 05/02/2026", ConnectionFormatter.linkedSinceText("2026-02-05T10:00:00Z", utc))
    }
}
