package app.player

import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.MainActivity
import com.dorvivik.core.network.panel.CuentaDePrueba
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A film from the launcher: the home's «Cine», a film's detail, and «Reproducir» opening it in the player. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class FilmFromTheStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun cerrar() = ArranqueDePrueba.cerrar()

    private fun MainActivity.tecla(codigo: Int) {
        val t = SystemClock.uptimeMillis()
        dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, codigo, 0))
        dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_UP, codigo, 0))
        compose.mainClock.advanceTimeBy(1000)
        compose.waitForIdle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun pelicula() = CuentaDePrueba.linea.requests.any { it.startsWith("GET /movie/") }

    @Test fun reproducirOnAFilmsDetailOpensItFromTheLine() {
        val app = ArranqueDePrueba.hastaElInicio(compose)
        // Right to «Cine», OK: the catalogue; Down into its rows, OK: the film's detail.
        app.tecla(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { hay(compose, "Ruta de sal") }
        app.tecla(KeyEvent.KEYCODE_DPAD_DOWN)
        app.tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 30) { hay(compose, "Reproducir") }
        assertFalse(pelicula())
        // OK on «Reproducir»: the player leaves the detail and asks the line for the film.
        app.tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 30) { pelicula() && !hay(compose, "Reproducir") }
    }
}
