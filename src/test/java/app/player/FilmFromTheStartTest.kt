package app.player

import android.view.KeyEvent
import androidx.compose.ui.test.junit4.ComposeTestRule
import app.telemetry.Telemetry
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowStatFs

/** The position the player's control bar shows, in seconds, from its "−m:ss · m:ss" (left, length); null with no bar. */
internal fun posicion(compose: ComposeTestRule): Int? = ArranqueDePrueba.textos(compose)
    .firstNotNullOfOrNull { Regex("\u2212(\\d+):(\\d\\d) .* (\\d+):(\\d\\d)").matchEntire(it) }
    ?.groupValues?.map { it.toIntOrNull() ?: 0 }?.let { (_, m, s, lm, ls) -> lm * 60 + ls - (m * 60 + s) }

/**
 * A film from the launcher: the home's «Cine», a film's detail, and «Reproducir» playing it with ExoPlayer under its
 * title; a jump, and the picture format from the audio and subtitles menu.
 */
class FilmFromTheStartTest : DesdeElInicio() {
    @Before fun antes() {
        // A device with 4 GB free: the player's loader keeps its window on disk.
        ShadowStatFs.registerStats(CuentaDePrueba.context.cacheDir, 1_000_000, 1_000_000, 1_000_000)
    }

    private fun pelicula() = CuentaDePrueba.linea.requests.any { it.startsWith("GET /movie/") && it.endsWith(".mp4") }

    @Test fun reproducirOnAFilmsDetailPlaysItAndRightJumpsOn() {
        ArranqueDePrueba.hastaElInicio(compose)
        // Right to «Cine», OK: the catalogue; Down into its first row, Right to its second film (an .mp4), OK: its detail.
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { hay(compose, "Ruta de sal") }
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 30) { hay(compose, "Reproducir") }
        assertFalse(pelicula())
        // OK on «Reproducir»: the player asks the line for the film through its loader (byte ranges) and plays it.
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 30) { pelicula() }
        assertTrue(CuentaDePrueba.linea.rangos.contains("bytes=0-"))
        // The first playback of the process logs the device's audio: its codec profile and HDMI passthrough.
        val eventos = Telemetry.sink!!.recent
        esperar(compose, 5) { synchronized(eventos) { eventos.any { "${it.fields["name"]}".matches(Regex("audio:aparato:dec=[^;]+;dir=[^;]+;hdmi=(si|no)")) } } }
        // OK shows the control bar, with the film's title, where the position runs on.
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        val desde = posicion(compose)!!
        // The title of the film asked for (the row's order may shift once the panel's Top arrives).
        val id = CuentaDePrueba.linea.requests.first { it.startsWith("GET /movie/") }.substringAfterLast('/').substringBefore('.')
        assertTrue(hay(compose, mapOf("1001" to "El faro del norte", "1003" to "La noche del cometa").getValue(id)))
        esperar(compose, 4) { posicion(compose)!! >= desde + 2 }
        // Once the bar hides, a tap of → jumps ten seconds on.
        esperar(compose, 10) { posicion(compose) == null }
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT)
        esperar(compose, 5) { (posicion(compose) ?: 0) >= desde + 12 }
        // With the bar hidden, OK shows it, → and OK open the audio and subtitles menu; down past its columns to the
        // formats, → and OK: the picture fills the screen.
        esperar(compose, 10) { posicion(compose) == null }
        tecla(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("AUDIO Y SUBT")
        repeat(6) { tecla(KeyEvent.KEYCODE_DPAD_DOWN) }
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("LLENAR PANTALLA")
    }
}
