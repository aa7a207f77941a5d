package app.telemetry

import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TelemetryTest {
    private val queue = EventQueue(ApplicationProvider.getApplicationContext(), Gson())

    @After fun tearDown() {
        Telemetry.sink = null
    }

    @Test fun actionsReachTheLogFileSanitizedAndPendingFieldsMerge() {
        Telemetry.sink = queue
        Telemetry.setPendingAction("actualizacion:no_instalada:", "via" to "sesion", "motivo" to "inventado")
        Telemetry.logAction("actualizacion:no_instalada:firma")
        Telemetry.logError("panel", "token=abc123 fallo en http://panel.example.com/x")
        Telemetry.logAction("menu:ajustes")

        val stored = queue.readStored(10)
        assertEquals(listOf("action", "error", "action"), stored.map { it.kind })
        // The pending fields join the matching action; a value outside its allowed set is dropped.
        assertEquals("sesion", stored[0].fields["via"])
        assertNull(stored[0].fields["motivo"])
        // Credentials and addresses are scrubbed before anything is written.
        val message = stored[1].fields["message"] as String
        assertTrue(message, "[url]" in message && "abc123" !in message)
        assertEquals("menu:ajustes", stored[2].fields["name"])
    }

    @Test fun theEventFilePast2MbKeepsItsNewerHalfAndRecordsHowManyLinesWentOut() {
        Telemetry.sink = queue
        queue.store.value.file.apply { parentFile?.mkdirs() }.writeText("{}\n".repeat(1_100_000))
        Telemetry.logAction("menu:ajustes")
        queue.readStored(1)
        assertTrue(synchronized(queue.recent) { queue.recent.any { it.fields["name"] == "telemetria:cola_recortada:550000" } })
    }
}
