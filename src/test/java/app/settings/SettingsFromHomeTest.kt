package app.settings

import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import app.settings2.UserSettingsRepository
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.ArranqueDePrueba.tecla
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Settings from the launcher: the home's menu opens Ajustes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SettingsFromHomeTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun cerrar() = ArranqueDePrueba.cerrar()

    @Test fun aSettingChosenFromTheHomesMenuIsSavedAndReadBack() {
        ArranqueDePrueba.hastaElInicio(compose)
        tecla(compose, KeyEvent.KEYCODE_MENU)
        pulsar(compose, "Ajustes")
        pulsar(compose, "Inactividad")
        pulsar(compose, "1 hora")
        val guardados = UserSettingsRepository(CuentaDePrueba.context)
        esperar(compose, 20) { runBlocking { guardados.inactivityTimeoutMinutes.first() } == 60 }
    }
}
