package app.player

import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs
import stubs.LineServer
import stubs.StubServers
import java.io.File

/**
 * ExoPlayer's fallback from the launcher: a film whose stream no extractor of ExoPlayer reads (an ASF header)
 * goes on with libVLC, which reads it through the loader's local server (ServidorLocal); the stall watch and the
 * pause work on it.
 */
class FallbackFromTheStartTest : DesdeElInicio() {
    @get:Rule val carpeta = TemporaryFolder()
    private lateinit var linea: LineServer
    private val grafo get() = (CuentaDePrueba.context as HiltApplication).generatedComponent() as HiltAppComponent

    @Before fun antes() {
        ShadowStatFs.registerStats(CuentaDePrueba.context.cacheDir, 1_000_000, 1_000_000, 1_000_000)
        // The line's data, with the stream of its non-.mp4 titles an ASF file's header object and nothing else.
        StubServers.dataDir().copyRecursively(carpeta.root, overwrite = true)
        val asf = byteArrayOf(0x30, 0x26, 0xB2.toByte(), 0x75, 0x8E.toByte(), 0x66, 0xCF.toByte(), 0x11,
            0xA6.toByte(), 0xD9.toByte(), 0x00, 0xAA.toByte(), 0x00, 0x62, 0xCE.toByte(), 0x6C)
        File(carpeta.root, "video.ts").writeBytes(asf + ByteArray(64 * 1024))
        linea = LineServer(carpeta.root).start()
    }

    @After fun despues() = linea.stop()

    private fun recordado() = runBlocking {
        val dao = grafo.catalogCacheDao.get() as CatalogCacheDao
        listOf("vod", "movie").any { dao.getPlaybackEnginePref(1002, it, 0, 0L) != null }
    }

    @Test fun aStreamExoPlayerRefusesPlaysWithLibVlcThroughTheLocalServer() {
        ArranqueDePrueba.hastaElInicio(compose, ajustes = { this["upstream"].asJsonObject.addProperty("port", linea.port) })
        // «Cine», its first row's first film («Ruta de sal», an .mkv), «Reproducir».
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 30, pausaMs = 1000) { hay(compose, "Ruta de sal") }
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 30) { hay(compose, "Reproducir") }
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        // ExoPlayer can't read it: the app remembers that the title needs libVLC and hands it the local address.
        esperar(compose, 60, pausaMs = 1000) { recordado() }
        // libVLC reads its input from the loader's local server on loopback (not from the line), and plays it.
        esperar(compose, 90, pausaMs = 1000) { ShadowLog.getLogsForTag("libVLC").any { it.msg.endsWith(" leida") } }
        val entrada = ShadowLog.getLogsForTag("libVLC").first { it.msg.endsWith(" leida") }.msg
        assertTrue(entrada, entrada.startsWith("entrada http://127.0.0.1:") && !entrada.contains(":${linea.port}/") && entrada.contains(".mkv: 20"))
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Ruta de sal")
        assertFalse(hay(compose, "REINTENTAR"))
        // libVLC's stand-in never moves its clock: after 12 s at one position the stall watch has libVLC open it again.
        esperar(compose, 40, pausaMs = 1000) { ShadowLog.getLogsForTag("libVLC").count { it.msg.endsWith(" leida") } >= 2 }
        assertTrue(ShadowLog.getLogsForTag("ETV_PLAYER").any { it.msg.startsWith("Atasco en") })
        // OK shows the bar, OK on its PAUSA pauses libVLC: the pause panel.
        tecla(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("EN PAUSA")
    }
}
