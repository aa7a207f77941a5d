package account.status

import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.ArranqueDePrueba.tecla
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The unlinked-device screen's retry from the launcher (the screen itself: app.vpn2.UnlinkedFromStartTest). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class UnlinkedRetryFromStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun cerrar() = ArranqueDePrueba.cerrar()

    @Test fun theUnlinkedScreensRetryAsksThePanelAndStaysWhenItCantTell() {
        lateinit var cliente: JsonObject
        ArranqueDePrueba.hastaElInicio(compose, ajustes = { cliente = this })
        // Another device of the account unlinks this one.
        cliente.getAsJsonArray("aparatos").remove(0)
        tecla(compose, KeyEvent.KEYCODE_MENU)
        pulsar(compose, "Mi cuenta")
        esperar(compose, 30) { hay(compose, "Este dispositivo ha sido desvinculado") }
        pulsar(compose, "Reintentar")
        // Its retry asks the panel's door, which no longer knows this device: no answer, and the screen stays.
        esperar(compose, 30) { hay(compose, "No se ha podido comprobar a las") }
    }
}
