package app.settings

import android.view.KeyEvent
import app.settings2.UserSettingsRepository
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** Settings from the launcher: the home's menu opens Ajustes. */
class SettingsFromHomeTest : DesdeElInicio() {
    @Test fun aSettingChosenFromTheHomesMenuIsSavedAndReadBack() {
        ArranqueDePrueba.hastaElInicio(compose)
        tecla(KeyEvent.KEYCODE_MENU)
        pulsar(compose, "Ajustes")
        pulsar(compose, "Inactividad")
        pulsar(compose, "1 hora")
        val guardados = UserSettingsRepository(CuentaDePrueba.context)
        esperar(compose, 20) { runBlocking { guardados.inactivityTimeoutMinutes.first() } == 60 }
    }
}
