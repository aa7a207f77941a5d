package account.status

import android.content.Intent
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.ArranqueDePrueba.tecla
import com.dorvivik.core.network.panel.CuentaDePrueba
import java.security.Permission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * An expired account from the launcher, behind a stored account whose client the panel stand-in's data sets so:
 * the expired-service screen names the client, Back asks to leave, and "Reiniciar la app" restarts the app
 * (MainActivity relaunched in a new task, then the process ends: the test keeps its JVM by refusing the exit).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class AccountStateFromStartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val salidas = mutableListOf<Int>()
    private var manejador: Thread.UncaughtExceptionHandler? = null

    /** The process's end, refused so that the test's JVM goes on. */
    private class SalidaDelProceso : SecurityException()

    @Before fun antes() {
        ArranqueDePrueba.preparar()
        manejador = Thread.getDefaultUncaughtExceptionHandler()
        @Suppress("DEPRECATION")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) { salidas += status; throw SalidaDelProceso() }
            override fun checkPermission(perm: Permission) = Unit
        })
        // The refused end ends the restart's coroutine; the app's crash handler isn't told of it.
        Thread.setDefaultUncaughtExceptionHandler { t, e -> if (e !is SalidaDelProceso) manejador?.uncaughtException(t, e) }
    }

    @After fun cerrar() {
        @Suppress("DEPRECATION")
        System.setSecurityManager(null)
        Thread.setDefaultUncaughtExceptionHandler(manejador)
        ArranqueDePrueba.cerrar()
    }

    @Test fun anExpiredAccountShowsTheExpiredServiceAndItsRestartRelaunchesTheApp() {
        CuentaDePrueba.activada { addProperty("estado", "expired") }
        val actividad = ArranqueDePrueba.lanzar()
        esperar(compose, 30) { hay(compose, "Tu servicio ha caducado") && hay(compose, "ID de cliente: cliente-de-prueba") }
        tecla(compose, KeyEvent.KEYCODE_BACK)
        esperar(compose, 10) { hay(compose, "¿Salir de") }
        tecla(compose, KeyEvent.KEYCODE_BACK)
        pulsar(compose, "Reiniciar la app")
        esperar(compose, 20) { salidas.isNotEmpty() }
        val relanzada = shadowOf(actividad.application).nextStartedActivity
        assertEquals(actividad.javaClass.name, relanzada.component?.className)
        assertEquals("cuenta", relanzada.getStringExtra("etv_reinicio"))
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, relanzada.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertEquals(listOf(0), salidas)
    }
}
