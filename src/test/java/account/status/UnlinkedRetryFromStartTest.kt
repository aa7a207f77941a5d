package account.status

import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.google.gson.JsonObject
import org.junit.Test

/** The unlinked-device screen's retry from the launcher (the screen itself: app.vpn2.UnlinkedFromStartTest). */
class UnlinkedRetryFromStartTest : DesdeElInicio() {
    @Test fun theUnlinkedScreensRetryAsksThePanelAndStaysWhenItCantTell() {
        lateinit var cliente: JsonObject
        ArranqueDePrueba.hastaElInicio(compose, ajustes = { cliente = this })
        // Another device of the account unlinks this one.
        cliente.getAsJsonArray("aparatos").remove(0)
        tecla(KeyEvent.KEYCODE_MENU)
        pulsar(compose, "Mi cuenta")
        esperar(compose, 30) { hay(compose, "Este dispositivo ha sido desvinculado") }
        // It checks again by itself, and says when.
        esperar(compose, 5) { hay(compose, "Se comprueba de nuevo a las") }
        pulsar(compose, "Reintentar")
        // Its retry asks the panel's door, which no longer knows this device: no answer, and the screen stays.
        esperar(compose, 30) { hay(compose, "No se ha podido comprobar a las") }
    }
}
