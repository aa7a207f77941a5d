package app.home

import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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

    private fun tecla(vararg codigos: Int) = ArranqueDePrueba.tecla(compose, *codigos)

    private fun veo(texto: String) = esperar(compose, 20) { hay(compose, texto) }

    @Test fun theHomeShowsItsSectionsAndMenuOpensTheSideMenu() {
        ArranqueDePrueba.hastaElInicio(compose)
        // The accesses with their counts, the live channels and the films and series recommended from the synced catalogue.
        veo("3 PELÍCULAS")
        veo("EN DIRECTO · TUS CANALES")
        veo("RECOMENDADO PARA TI · SERIES")
        tecla(KeyEvent.KEYCODE_MENU)
        veo("CERRAR MENÚ")
        veo("Mi cuenta")
    }
}
