package app.home

import android.view.KeyEvent
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onAllNodesWithText
import app.schedule.PortadaStore
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import stubs.LineServer
import stubs.StubServers
import java.io.File
import java.util.Calendar

/**
 * The home's cover ("SORPRÉNDEME": a film of this year or the last whose genre has a row) from the launcher, with a
 * line stand-in of its own: the stand-in's data with «El faro del norte» of this year, the one such film, and ten
 * older dramas (a genre needs ten titles for a row). The cover is completed through the panel's TMDB and saved for
 * the next start. The hero's images come from TMDB's image host, which a test doesn't reach: its title shows as text.
 */
class HeroFromStartTest : DesdeElInicio() {
    @get:Rule val carpeta = TemporaryFolder()
    private var linea: LineServer? = null

    @After fun pararLaLinea() { linea?.stop() }

    /**
     * Starts the app on the line stand-in's data with «El faro del norte» of this year and ten older dramas, changed
     * by [cambiar], and waits for the film cover.
     */
    private fun conLaPortada(cambiar: (JsonObject, Int) -> Unit = { _, _ -> }) {
        val datos = JsonParser.parseString(File(StubServers.dataDir(), "linea.json").readText()).asJsonObject
        val titulos = datos["peliculas"].asJsonObject["titulos"].asJsonArray
        val anio = Calendar.getInstance().get(Calendar.YEAR)
        titulos[0].asJsonObject.run { addProperty("nombre", "El faro del norte ($anio)"); addProperty("fecha", "$anio-03-12") }
        (1..10).forEach { n ->
            titulos.add(JsonObject().apply {
                addProperty("id", 2000 + n); addProperty("nombre", "Estreno %02d (2001)".format(n)); addProperty("categoria", "10")
                addProperty("ext", "mp4"); addProperty("genero", "Drama"); addProperty("fecha", "2001-01-01")
                addProperty("segundos", 5400); addProperty("valoracion", 5); addProperty("trama", "Trama $n")
                addProperty("reparto", ""); addProperty("director", ""); addProperty("anadida", 1700000000 + n); addProperty("tmdb", "")
            })
        }
        cambiar(datos, anio)
        StubServers.dataDir().copyRecursively(carpeta.root, overwrite = true)
        File(carpeta.root, "linea.json").writeText(datos.toString())
        val propia = LineServer(carpeta.root).start().also { linea = it }
        ArranqueDePrueba.hastaElInicio(compose, ajustes = { this["upstream"].asJsonObject.addProperty("port", propia.port) })
        // The user leaves the app and comes back: the home reloads what it lacks (the cover, when the first start's
        // model read the candidates before the initial load had classified the catalogue).
        compose.runOnUiThread { ArranqueDePrueba.actividad!!.pause().resume() }
        veo("SORPRÉNDEME · PELÍCULA")
    }

    private fun enfocado(texto: String) =
        compose.onAllNodes(isFocused() and (hasText(texto) or hasAnyDescendant(hasText(texto)))).fetchSemanticsNodes().isNotEmpty()

    /** Whether the cover shows [nombre] (its cleaned name; the rows show it with its year). */
    private fun enPortada(nombre: String) = compose.onAllNodesWithText(nombre).fetchSemanticsNodes().isNotEmpty()

    @Test fun theCoverGetsItsTmdbLogoAndBackdropThroughThePanel() {
        conLaPortada()
        esperar(compose, 20) { enPortada("El faro del norte") }
        esperar(compose) { CuentaDePrueba.panel.requests.any { it.startsWith("GET /tmdb/movie/910001") } }
        esperar(compose) { PortadaStore(CuentaDePrueba.context).load()?.first?.logo != null }
        val guardada = PortadaStore(CuentaDePrueba.context).load()!!.first
        assertEquals("https://image.tmdb.org/t/p/w1280/logos/faro-del-norte.png", guardada.logo)
        assertEquals("https://image.tmdb.org/t/p/w1280/fondos/faro-del-norte.jpg", guardada.background)
    }

    @Test fun theCoverButtonsChangeItAndItsKind() {
        // «Ruta de sal» of this year too, and ten drama series: two films and the series can take the cover.
        conLaPortada { datos, anio ->
            datos["peliculas"].asJsonObject["titulos"].asJsonArray[1].asJsonObject.run { addProperty("nombre", "Ruta de sal ($anio)"); addProperty("fecha", "$anio-07-01") }
            val series = datos["series"].asJsonObject["titulos"].asJsonArray
            (1..10).forEach { n ->
                series.add(series[0].deepCopy().asJsonObject.apply { addProperty("id", 6000 + n); addProperty("nombre", "Serie %02d (2019)".format(n)) })
            }
        }
        val antes = if (enPortada("El faro del norte")) "El faro del norte" else "Ruta de sal"
        val otra = if (antes == "El faro del norte") "Ruta de sal" else "El faro del norte"
        // Up from the quick accesses to the cover's «Ver ficha»; right to «Cambiar», OK: the other film.
        ArranqueDePrueba.hastaLosAccesos(compose)
        ArranqueDePrueba.tecla(compose, KeyEvent.KEYCODE_DPAD_UP)
        esperar(compose, 10) { enfocado("Ver ficha") }
        ArranqueDePrueba.tecla(compose, KeyEvent.KEYCODE_DPAD_RIGHT)
        esperar(compose, 10) { enfocado("Cambiar") }
        ArranqueDePrueba.tecla(compose, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { enPortada(otra) && !enPortada(antes) }
        // Right to «Mejor una serie», OK: a series takes the cover.
        ArranqueDePrueba.tecla(compose, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("SORPRÉNDEME · SERIE")
    }
}
