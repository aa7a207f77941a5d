package app.catalog

import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import stubs.LineServer
import stubs.StubServers
import java.io.File

/**
 * «Ver todos» from the launcher: a line whose «Estrenos» hold more films than a row shows (the stand-in's data and
 * twenty more), the row's last tile opens the 9-column grid, its chips reorder it and OK opens a film's detail.
 */
class VerTodosFromStartTest : DesdeElInicio() {
    @get:Rule val carpeta = TemporaryFolder()
    private lateinit var linea: LineServer

    @Before fun antes() {
        val datos = JsonParser.parseString(File(StubServers.dataDir(), "linea.json").readText()).asJsonObject
        val titulos = datos["peliculas"].asJsonObject["titulos"].asJsonArray
        (1..20).forEach { n ->
            titulos.add(JsonObject().apply {
                addProperty("id", 2000 + n); addProperty("nombre", "Estreno %02d (%d)".format(n, 2000 + n)); addProperty("categoria", "10")
                addProperty("ext", "mp4"); addProperty("genero", "Drama"); addProperty("fecha", "${2000 + n}-01-01")
                addProperty("segundos", 5400); addProperty("valoracion", n % 10); addProperty("trama", "Trama $n")
                addProperty("reparto", ""); addProperty("director", ""); addProperty("anadida", 1700000000 + n); addProperty("tmdb", "")
            })
        }
        // The stand-in's data folder (its videos too) with this linea.json.
        StubServers.dataDir().copyRecursively(carpeta.root, overwrite = true)
        File(carpeta.root, "linea.json").writeText(datos.toString())
        linea = LineServer(carpeta.root).start()
    }

    @After fun despues() {
        linea.stop()
    }

    @Test fun theRowsLastTileOpensTheGridWhoseChipsReorderItAndOkOpensAFilm() {
        ArranqueDePrueba.hastaElInicio(compose, ajustes = { this["upstream"].asJsonObject.addProperty("port", linea.port) })
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        // Down into the rows to «Drama» (22 films, 20 shown), past the panel's Top 10 if it is in by then (it merges in
        // keeping the user's row); right past the twentieth to «Ver todos», OK.
        veo("22 EN TOTAL")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN)
        if (!hay(compose, "/ 20 · 22 EN TOTAL")) tecla(KeyEvent.KEYCODE_DPAD_DOWN)
        veo("/ 20 · 22 EN TOTAL")
        repeat(20) { tecla(KeyEvent.KEYCODE_DPAD_RIGHT) }
        veo("TODOS · 22")
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        // The grid, newest first («Ruta de sal» first). Up to the order chips, right to «A-Z», OK reorders; down into
        // the grid, OK opens the first film in that order.
        veo("Valoración")
        tecla(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Reproducir")
        veo("EL FARO DEL NORTE")
    }
}
