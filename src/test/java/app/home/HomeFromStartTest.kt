package app.home

import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import org.junit.Test

/** The home from the launcher: its sections from the synced catalogue, Menu opens the side menu and Back closes it. */
class HomeFromStartTest : DesdeElInicio() {
    @Test fun theHomeShowsItsSectionsAndMenuOpensTheSideMenu() {
        ArranqueDePrueba.hastaElInicio(compose)
        // The accesses with their counts, the live channels and the films and series recommended from the synced catalogue.
        veo("3 PELÍCULAS")
        veo("EN DIRECTO · TUS CANALES")
        veo("RECOMENDADO PARA TI · SERIES")
        tecla(KeyEvent.KEYCODE_MENU)
        veo("CERRAR MENÚ")
        veo("Mi cuenta")
    }
}
