package app.catalog

import android.view.KeyEvent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import org.junit.Assert.assertEquals
import org.junit.Test

/** The films catalogue, a film's detail and the cover menu with its report sheet, reached from the launcher's home with the D-pad. */
class CatalogFromStartTest : DesdeElInicio() {
    /** Waits until the node with [texto] holds the focus (a sheet focuses its first entry as it opens). */
    private fun enfocado(texto: String) =
        esperar(compose, 20) { compose.onAllNodes(hasText(texto, substring = true) and isFocused()).fetchSemanticsNodes().isNotEmpty() }

    @Test fun theFilmsAccessOpensTheCatalogueOkTheDetailAndMenuTheCoverMenu() {
        ArranqueDePrueba.hastaElInicio(compose)
        // Right to «Cine», OK: the films catalogue; Down into its rows, OK: the focused film's detail.
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Ruta de sal")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Reproducir")
        veo("PELÍCULA")
        // Back to the catalogue, down into the rows, Menu: the cover menu (open, save for later, mark watched, report);
        // «Notificar incidencia» opens the report sheet; OK on its first reason sends it to the panel.
        tecla(KeyEvent.KEYCODE_BACK)
        veo("Ruta de sal")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_MENU)
        veo("Guardar en Ver después")
        veo("Marcar como vista")
        enfocado("Abrir la ficha")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("NOTIFICAR INCIDENCIA")
        enfocado("No carga")
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { enviados().size == 1 }
        val aviso = enviados().single().asJsonObject
        assertEquals("pelicula" to "no_carga", aviso["contenidoClave"].asString.substringBefore(':') to aviso["motivo"].asString)
    }

    private fun enviados() = CuentaDePrueba.panel.cliente("cliente-de-prueba")?.get("avisosEnviados")?.asJsonArray?.toList().orEmpty()
}
