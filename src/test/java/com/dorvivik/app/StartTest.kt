package com.dorvivik.app

import android.os.Looper
import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import inactivity.InactivityStatus
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start: the manifest's application and launcher activity, with the graph the application
 * creates, against the stand-ins of stubs/. Tests begin behind activation (CuentaDePrueba stores
 * the account the way the app does after activating).
 */
class StartTest : DesdeElInicio() {
    @Test fun withNoStoredAccountTheActivationKeypadShows() {
        ArranqueDePrueba.lanzar()
        esperar(compose) { hay(compose, "Activar") }
    }

    @Test fun aStoredAccountGoesThroughTheInitialLoadToTheHomeWhereBackAsksToLeaveAndSalirCloses() {
        // Splash, the encrypted connection, the initial load with its steps (panel config, catalogue, guide), the home.
        var carga = false
        val activity = ArranqueDePrueba.hastaElInicio(compose) { carga = carga || hay(compose, "Organizando el catálogo") }
        assertTrue(carga)
        assertFalse(hay(compose, "Activar"))
        // The home counts what the load brought from the line stand-in's catalogue.
        assertTrue(hay(compose, "5 CANALES") && hay(compose, "3 PELÍCULAS") && hay(compose, "1 SERIES"))
        // The question holds the focus on «Seguir viendo»: OK stays; right, OK leaves.
        tecla(KeyEvent.KEYCODE_BACK)
        esperar(compose) { hay(compose, "¿Salir de") && hay(compose, "Seguir viendo") }
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(hay(compose, "¿Salir de") || activity.isFinishing)
        tecla(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose) { activity.isFinishing }
    }

    @Test fun theInactivityTimeoutWarnsThenLeaves() {
        val activity = ArranqueDePrueba.lanzar()
        esperar(compose) { hay(compose, "Activar") }
        // The default timeout (180 minutes): the warning a minute before, with its countdown; a key takes it away.
        repeat(179) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            Thread.sleep(5)
        }
        esperar(compose, 10) { hay(compose, "INACTIVIDAD") && hay(compose, "Pulsa cualquier botón para seguir.") && hay(compose, "0:5") }
        tecla(KeyEvent.KEYCODE_DPAD_DOWN)
        assertFalse(hay(compose, "INACTIVIDAD"))
        // Then, untouched, the exit.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            Thread.sleep(5)
        }
        assertTrue(activity.inactivityMonitor.state.value == InactivityStatus.Expired)
        // The main screen hands the expiry to the exit coordinator, whose steps end with the activity leaving.
        esperar(compose, 30) { activity.isFinishing }
    }
}
