package com.dorvivik.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * What the launcher tests share: the TV's screen, Compose's rule, the device prepared before each test and put
 * back after it ([ArranqueDePrueba]), the remote's keys and the wait for a text.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
abstract class DesdeElInicio {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun prepararElAparato() = ArranqueDePrueba.preparar()

    @After fun cerrarLaApp() = ArranqueDePrueba.cerrar()

    /** The remote's keys (KeyEvent.KEYCODE_*), a second of the app's time after each. */
    protected fun tecla(vararg codigos: Int) = ArranqueDePrueba.tecla(compose, *codigos)

    /** Steps the app's clock [segundos] seconds, one at a time, letting Compose settle after each. */
    protected fun pasan(segundos: Int) = repeat(segundos) { compose.mainClock.advanceTimeBy(1000); compose.waitForIdle() }

    /** Waits up to 20 s of the app's time for [texto] on screen. */
    protected fun veo(texto: String) = esperar(compose, 20) { hay(compose, texto) }
}
