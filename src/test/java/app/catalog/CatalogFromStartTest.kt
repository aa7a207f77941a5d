package app.catalog

import android.view.KeyEvent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.core.network.cache.WatchHistoryDao
import com.dorvivik.core.network.cache.WatchHistoryEntity
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import stubs.LineServer
import stubs.StubServers
import java.io.File
import com.google.gson.JsonArray
import com.google.gson.JsonParser

/**
 * The films catalogue, a film's detail and the cover menu (save for later and unsave, remove from «Seguir viendo»,
 * mark watched, report), reached from the launcher's home with the D-pad, after a film was half watched.
 */
class CatalogFromStartTest : DesdeElInicio() {
    @get:Rule val carpeta = TemporaryFolder()
    private var linea: LineServer? = null

    @After fun pararLaLinea() { linea?.stop() }

    /** Waits until the node with [texto] holds the focus (a sheet focuses its first entry as it opens). */
    private fun enfocado(texto: String) =
        esperar(compose, 20) { compose.onAllNodes(hasText(texto, substring = true) and isFocused()).fetchSemanticsNodes().isNotEmpty() }

    @Test fun theFilmsAccessOpensTheCatalogueOkTheDetailAndMenuTheCoverMenu() {
        // The watch history as the player leaves it: «La noche del cometa» stopped at 30 of its 85 minutes.
        val historial = ((CuentaDePrueba.context as HiltApplication).generatedComponent() as HiltAppComponent).watchHistoryDao.get()
        runBlocking { (historial as WatchHistoryDao).upsert(WatchHistoryEntity(1003, "vod", title = "La noche del cometa", positionMs = 1_800_000, durationMs = 5_100_000)) }
        ArranqueDePrueba.hastaElInicio(compose)
        // Right to «Cine», OK: the films catalogue with the half-watched film in «Seguir viendo»; Down into its rows,
        // OK: the focused film's detail (the Top's first or the half-watched one).
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Seguir viendo")
        // In the rows, the header shows the focused film with the keys' hint.
        tecla(KeyEvent.KEYCODE_DPAD_DOWN)
        veo("OK FICHA   ·   MANTÉN OK MÁS OPCIONES")
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        veo("PELÍCULA")
        // Back to the catalogue, down to its last row («Otros», 3 films; the active row counts "n / size"), Menu on its
        // first film: «Guardar en Ver después» puts it in «Seguir viendo», the row above, first (2 films now).
        tecla(KeyEvent.KEYCODE_BACK)
        veo("Seguir viendo")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)
        veo(" / 3")
        // Its first film, «El faro del norte», has a backdrop on TMDB: the header draws its cover image with it.
        esperar(compose, 10) { compose.onAllNodes(hasContentDescription("fondos/faro-del-norte.jpg", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        tecla(KeyEvent.KEYCODE_MENU)
        enfocado("Abrir la ficha")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN)
        enfocado("Guardar en Ver después")
        tecla(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP)
        veo(" / 2")
        // Its cover menu there offers to unsave it, which takes it out of the row again.
        tecla(KeyEvent.KEYCODE_MENU)
        enfocado("Abrir la ficha")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN)
        enfocado("Quitar de Ver después")
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        veo(" / 1")
        // The half-watched film left: «Quitar de Seguir viendo» removes the row, the focus goes to «Otros».
        tecla(KeyEvent.KEYCODE_MENU)
        enfocado("Abrir la ficha")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)
        enfocado("Quitar de Seguir viendo")
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { !hay(compose, "Seguir viendo") }
        veo(" / 3")
        // «Marcar como vista» marks its first film VISTO and leaves the menu without that entry.
        tecla(KeyEvent.KEYCODE_MENU)
        enfocado("Abrir la ficha")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)
        enfocado("Marcar como vista")
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        veo("VISTO")
        // «Notificar incidencia» opens the report sheet; OK on its first reason sends it to the panel.
        tecla(KeyEvent.KEYCODE_MENU)
        enfocado("Abrir la ficha")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)
        enfocado("Notificar incidencia")
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        veo("NOTIFICAR INCIDENCIA")
        enfocado("No carga")
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { enviados().size == 1 }
        val aviso = enviados().single().asJsonObject
        assertEquals("pelicula" to "no_carga", aviso["contenidoClave"].asString.substringBefore(':') to aviso["motivo"].asString)
    }

    @Test fun aTopThatThePanelAnswersLateJoinsTheIdleCatalogue() {
        // The panel answers the top 8 s late: the catalogue paints without it, and it comes in as row 0, above the
        // focused row (only that row and the next are drawn): Down into the rows and Up shows it once it is there.
        CuentaDePrueba.panel.topTardaMs = 8000
        ArranqueDePrueba.hastaElInicio(compose)
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Otros")
        assertFalse(hay(compose, "Top 10"))
        esperar(compose, 40, pausaMs = 1000) { tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP); hay(compose, "Top 10 películas") }
    }

    @Test fun aLineWithNoFilmsSaysItsTabHoldsNone() {
        // The line's own stand-in, its films taken out: the films catalogue has no row, and says so.
        val datos = JsonParser.parseString(File(StubServers.dataDir(), "linea.json").readText()).asJsonObject
        datos["peliculas"].asJsonObject.add("titulos", JsonArray())
        StubServers.dataDir().copyRecursively(carpeta.root, overwrite = true)
        File(carpeta.root, "linea.json").writeText(datos.toString())
        val propia = LineServer(carpeta.root).start().also { linea = it }
        ArranqueDePrueba.hastaElInicio(compose, ajustes = { this["upstream"].asJsonObject.addProperty("port", propia.port) })
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("No hay títulos en esta pestaña.")
    }

    private fun enviados() = CuentaDePrueba.panel.cliente("cliente-de-prueba")?.get("avisosEnviados")?.asJsonArray?.toList().orEmpty()
}
