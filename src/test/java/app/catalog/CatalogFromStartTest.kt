@file:OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)

package app.catalog

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The films catalogue and a film's detail, reached from the launcher's home with the D-pad. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class CatalogFromStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun despues() = ArranqueDePrueba.cerrar()

    private fun tecla(vararg teclas: Long) = teclas.map { Key(it) }.forEach { t -> compose.onRoot().performKeyInput { pressKey(t) } }

    private fun veo(texto: String) = esperar(compose, 20) { hay(compose, texto) }

    @Test fun theFilmsAccessOpensTheCatalogueAndOkTheFilmsDetail() {
        ArranqueDePrueba.hastaElInicio(compose)
        // Right to «Cine», OK: the films catalogue; Down into its rows, OK: the focused film's detail.
        tecla(Key.DirectionRight.keyCode, Key.DirectionCenter.keyCode)
        veo("Ruta de sal")
        tecla(Key.DirectionDown.keyCode, Key.DirectionCenter.keyCode)
        veo("Reproducir")
        veo("PELÍCULA")
    }
}
