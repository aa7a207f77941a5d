package app.settings

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.sp
import app.settings2.UserSettingsRepository
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** Settings from the launcher: the home's menu opens Ajustes. */
class SettingsFromHomeTest : DesdeElInicio() {
    /** The font size [texto] is drawn with. */
    private fun tamano(texto: String) = mutableListOf<TextLayoutResult>().also { capas ->
        compose.onAllNodesWithText(texto).onFirst().performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(capas) }
    }.first().layoutInput.style.fontSize

    @Test fun aSettingChosenFromTheHomesMenuIsSavedAndReadBack() {
        ArranqueDePrueba.hastaElInicio(compose)
        tecla(KeyEvent.KEYCODE_MENU)
        pulsar(compose, "Ajustes")
        pulsar(compose, "Inactividad")
        pulsar(compose, "1 hora")
        val guardados = UserSettingsRepository(CuentaDePrueba.context)
        esperar(compose, 20) { runBlocking { guardados.inactivityTimeoutMinutes.first() } == 60 }
        // A dialog closed with Back gives the focus back to the option that opened it.
        pulsar(compose, "Pantalla y buscador")
        compose.onAllNodes(hasText("Cambiar") and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.RequestFocus)
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 10) { hay(compose, "Escribe tu ciudad") }
        tecla(KeyEvent.KEYCODE_BACK)
        esperar(compose, 10) { compose.onAllNodes(isFocused() and hasText("Cambiar")).fetchSemanticsNodes().isNotEmpty() }
        // «Grande» text: back on the home, the rows' small titles grow (8 sp to 13.5 sp).
        pulsar(compose, "Grande")
        esperar(compose, 20) { if (hay(compose, "Tamaño del texto")) tecla(KeyEvent.KEYCODE_BACK); hay(compose, "TUS CANALES") }
        esperar(compose, 20) { tamano("EN DIRECTO · TUS CANALES") == 13.5.sp }
    }
}
