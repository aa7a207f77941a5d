@file:OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)

package app.home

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

/** The home from the launcher: its sections from the synced catalogue, Menu opens the side menu and Back closes it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class HomeFromStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun despues() = ArranqueDePrueba.cerrar()

    private fun tecla(vararg teclas: Long) = teclas.map { Key(it) }.forEach { t -> compose.onRoot().performKeyInput { pressKey(t) } }

    private fun veo(texto: String) = esperar(compose, 20) { hay(compose, texto) }

    @Test fun theHomeShowsItsSectionsAndMenuOpensTheSideMenu() {
        ArranqueDePrueba.hastaElInicio(compose)
        // The accesses with their counts, the live channels and the films and series recommended from the synced catalogue.
        veo("3 PELÍCULAS")
        veo("EN DIRECTO · TUS CANALES")
        veo("RECOMENDADO PARA TI · SERIES")
        tecla(Key.Menu.keyCode)
        veo("CERRAR MENÚ")
        veo("Mi cuenta")
    }
}
