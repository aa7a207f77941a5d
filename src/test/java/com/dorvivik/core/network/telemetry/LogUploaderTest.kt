/*
 * Drives LogUploader and InstallReportUploader against a LogIngestServer reached through a real
 * Retrofit LogIngestApi. Events go into an EventQueue through anotar, and activation is written
 * with CuentaActivada from the first client in panel.json. The BooleanControl named reproduccion
 * is the flag the playing case sets. Each test calls enviarSiProcede and compares its Resultado
 * with what the server received.
 */
package com.dorvivik.core.network.telemetry

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.devicekey.ClientIdLoader
import app.devicekey.SecureStore
import app.devicekey.SignatureReader
import app.telemetry.EventQueue
import app.telemetry.UpdateTracker
import app.vpn.BooleanControl
import com.dorvivik.core.common.telemetry.EtvLogEvent
import com.google.gson.Gson
import com.google.gson.JsonParser
import dagger.Lazy
import java.io.File
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.CuentaActivada
import stubs.LogIngestServer
import stubs.StubServers

/** The log upload of an activated device, to the ingest stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LogUploaderTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own started server with an
     * empty received list, and the size-0 check below can hold.
     */
    private val ingesta = LogIngestServer().start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val gson = Gson()
    private val eventos = EventQueue(context, gson)
    private val reproduccion = BooleanControl()
    private val api = Retrofit.Builder().baseUrl(ingesta.baseUrl).addConverterFactory(GsonConverterFactory.create(gson))
        .build().create(LogIngestApi::class.java)
    /**
     * The uploader shares the application context with activar and eventos, so the events and the
     * activation a test writes are what it sees.
     */
    private val uploader = LogUploader(context, api, eventos, ClientIdLoader(SecureStore(context), gson), reproduccion, SignatureReader(context))

    @After
    fun parar() = ingesta.stop()

    private fun activar() {
        // Takes the first entry of clientes in the stub data dir's panel.json as the activated
        // account, under a fixed panel URL.
        val datos = JsonParser.parseString(File(StubServers.dataDir(), "panel.json").readText()).asJsonObject
        CuentaActivada.guardar(context, "https://localhost/panel", datos["clientes"].asJsonArray[0].asJsonObject)
    }

    /**
     * Each event is an action stamped now with its name in the payload; the assertions read that
     * name field back from what the server received.
     */
    private fun anotar(nombre: String) = eventos.record(EtvLogEvent(Instant.now().toString(), "action", mapOf("name" to nombre)))

    @Test
    fun sendsWhatIsStoredOnceAndOnlyOnce() = runBlocking {
        activar()
        anotar("prueba:uno")
        anotar("prueba:dos")
        // The two recorded events go out in a single call, with 0 in the result's second slot.
        assertEquals(LogUploader.Resultado.Enviados(2, 0), uploader.enviarSiProcede())
        assertEquals(listOf("prueba:uno", "prueba:dos"), ingesta.received.map { it.second["name"].asString })
        // Each received entry pairs an id with the event body, and the id must equal
        // InstallId.de(context).
        assertEquals(InstallId.de(context), ingesta.received.first().first)
        // A second call with nothing new recorded returns NoTocaba, so the events already sent are
        // not sent again.
        assertTrue(uploader.enviarSiProcede() is LogUploader.Resultado.NoTocaba)
    }

    @Test
    fun sendsNothingUnactivatedOrWhilePlaying() = runBlocking {
        anotar("prueba:uno")
        // Not activated yet: NoTocaba, even though one event is waiting.
        assertTrue(uploader.enviarSiProcede() is LogUploader.Resultado.NoTocaba)
        activar()
        // Activated but with the flag set, the result is still NoTocaba, and across both refusals
        // the server receives nothing.
        reproduccion.setFlag(true)
        assertTrue(uploader.enviarSiProcede() is LogUploader.Resultado.NoTocaba)
        assertEquals(0, ingesta.received.size)
    }

    @Test
    fun anUnactivatedDevicesInstallNoticesGoOutTwentyAtATimeAndNoneIsLost() = runBlocking {
        // Points UpdateTracker.noticeFile at a file in filesDir, then fills it with 25 NDJSON
        // lines, one notice per line.
        val cola = File(context.filesDir, "etv_avisos_instalacion.ndjson").also { UpdateTracker.noticeFile = it }
        cola.writeText((1..25).joinToString("") { "{\"at\":\"2026-01-01T00:00:00Z\",\"kind\":\"action\",\"scope\":\"instalacion.activacion\",\"message\":\"aviso $it\"}\n" })
        val avisos = InstallReportUploader(context, api, Lazy { ClientIdLoader(SecureStore(context), gson) })
        // 25 notices go out at most 20 per call: the first call sends 20, the second sends the
        // other 5, all in file order. The file is gone once it has been drained.
        assertEquals(InstallReportUploader.Resultado.Enviados(20), avisos.enviarSiProcede())
        assertEquals(InstallReportUploader.Resultado.Enviados(5), avisos.enviarSiProcede())
        assertEquals((1..25).map { "aviso $it" }, ingesta.received.map { it.second["message"].asString })
        assertFalse(cola.exists())
    }
}
