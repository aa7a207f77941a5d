package account.status

import android.content.Intent
import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import java.security.Permission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * An expired account from the launcher, behind a stored account whose client the panel stand-in's data sets so:
 * the expired-service screen names the client, Back asks to leave, and "Reiniciar la app" restarts the app
 * (MainActivity relaunched in a new task, then the process ends: the test keeps its JVM by refusing the exit).
 */
class AccountStateFromStartTest : DesdeElInicio() {
    private val salidas = mutableListOf<Int>()
    private var manejador: Thread.UncaughtExceptionHandler? = null

    /** The process's end, refused so that the test's JVM goes on. */
    private class SalidaDelProceso : SecurityException()

    @Before fun antes() {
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
    }

    @Test fun anExpiredAccountShowsTheExpiredServiceAndItsRestartRelaunchesTheApp() {
        CuentaDePrueba.activada { addProperty("estado", "expired") }
        val actividad = ArranqueDePrueba.lanzar()
        esperar(compose, 30) { hay(compose, "Tu servicio ha caducado") && hay(compose, "ID de cliente: cliente-de-prueba") }
        tecla(KeyEvent.KEYCODE_BACK)
        esperar(compose, 10) { hay(compose, "¿Salir de") }
        tecla(KeyEvent.KEYCODE_BACK)
        pulsar(compose, "Reiniciar la app")
        esperar(compose, 20) { salidas.isNotEmpty() }
        val relanzada = shadowOf(actividad.application).nextStartedActivity
        assertEquals(actividad.javaClass.name, relanzada.component?.className)
        assertEquals("cuenta", relanzada.getStringExtra("etv_reinicio"))
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, relanzada.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertEquals(listOf(0), salidas)
    }
}
