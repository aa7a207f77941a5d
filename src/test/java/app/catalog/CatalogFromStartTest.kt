package app.catalog

import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dorvivik.app.ArranqueDePrueba
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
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

    private fun tecla(vararg codigos: Int) = ArranqueDePrueba.tecla(compose, *codigos)

    private fun veo(texto: String) = esperar(compose, 20) { hay(compose, texto) }

    @Test fun theFilmsAccessOpensTheCatalogueAndOkTheFilmsDetail() {
        ArranqueDePrueba.hastaElInicio(compose)
        // Right to «Cine», OK: the films catalogue; Down into its rows, OK: the focused film's detail.
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Ruta de sal")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Reproducir")
        veo("PELÍCULA")
        tecla(KeyEvent.KEYCODE_BACK)
        veo("Ruta de sal")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_MENU)
        veo("Guardar en Ver después")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { !hay(compose, "Abrir la ficha") }
        tecla(KeyEvent.KEYCODE_MENU)
        println("MENU1\n" + compose.onRoot().printToString())
        veo("Quitar de Ver después")
        println("MENU2\n" + compose.onRoot().printToString())
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { !hay(compose, "Abrir la ficha") }
        tecla(KeyEvent.KEYCODE_MENU)
        veo("Quitar de Ver después")
        println("MENU3\n" + compose.onRoot().printToString())
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        println("AVISO\n" + compose.onRoot().printToString())
    }
}
