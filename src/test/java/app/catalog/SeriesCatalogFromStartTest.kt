package app.catalog

import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import org.junit.Test

/** The series catalogue from the launcher's home: its Top 10 row, the panel's, opens the series' detail. */
class SeriesCatalogFromStartTest : DesdeElInicio() {
    @Test fun theSeriesAccessOpensTheSeriesCatalogueWhoseTop10OpensTheDetail() {
        ArranqueDePrueba.hastaElInicio(compose)
        // Right twice to «Series», OK: the series catalogue, first painted without the Top.
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Recién añadidas")
        // The catalogue asks the panel for its Top 10 (a second for its answer to be merged in).
        esperar(compose, 20) { CuentaDePrueba.panel.requests.any { "/clients/me/top" in it } }
        pasan(2)
        // Down into the rows. The Top is the first row; when it came after the first paint, the user's row
        // stayed where it was, and the Top is one row up.
        tecla(KeyEvent.KEYCODE_DPAD_DOWN)
        if (!hay(compose, "Top 10 series")) tecla(KeyEvent.KEYCODE_DPAD_UP)
        veo("Top 10 series")
        // OK on its number one: the series' detail with its seasons and episodes from the line.
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        veo("PUERTO VIEJO")
        veo("Temporada 2")
        veo("1 · La llegada")
    }
}
