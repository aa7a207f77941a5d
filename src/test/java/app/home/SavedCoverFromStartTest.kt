package app.home

import androidx.compose.ui.test.onAllNodesWithText
import app.schedule.PortadaStore
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import stubs.LineServer

/**
 * The saved cover on the next start: the first session (its catalogue stored and classified) saves the cover it
 * prepares for the next start; the activity is closed and the app started again with its data, and the home shows
 * that cover in its first frame and keeps it once it has read its candidates (two films of this year).
 */
class SavedCoverFromStartTest : DesdeElInicio() {
    @get:Rule val carpeta = TemporaryFolder()
    private var linea: LineServer? = null

    @After fun pararLaLinea() { linea?.stop() }

    private fun portada(titulo: String) = compose.onAllNodesWithText(titulo).fetchSemanticsNodes().isNotEmpty()
    private fun guardada() = PortadaStore(CuentaDePrueba.context).load()?.first?.name

    @Test fun theSecondStartShowsTheCoverTheFirstSavedAtOnce() {
        val propia = lineaConEstrenos(carpeta.root, 0, 1).also { linea = it }
        ArranqueDePrueba.hastaElInicio(compose, ajustes = { this["upstream"].asJsonObject.addProperty("port", propia.port) })
        // Left and back: the home reloads its cover if its model read the candidates before the catalogue was classified.
        compose.runOnUiThread { ArranqueDePrueba.actividad!!.pause().resume() }
        veo("SORPRÉNDEME · PELÍCULA")
        esperar(compose) { guardada() != null }
        val siguiente = guardada()!!
        // The app closed and started again (same device data), to the home without the first start's notice.
        ArranqueDePrueba.cerrar()
        ArranqueDePrueba.preparar()
        ArranqueDePrueba.lanzar()
        esperar(compose, 120, pausaMs = 1000) { hay(compose, ArranqueDePrueba.TEXTO_DEL_INICIO) }
        assertTrue(portada(siguiente))
        // The second session prepares the other film for the start after it, and its cover stays.
        esperar(compose) { guardada() != siguiente }
        assertTrue(portada(siguiente) && hay(compose, "SORPRÉNDEME · PELÍCULA"))
    }
}
