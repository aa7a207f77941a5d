package account.status

import android.provider.Settings
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The install-permission guide from the launcher: an activated app that may not install apps shows the guide
 * at its start; «Permitir» opens the system's settings, a return without the permission shows the route in
 * the settings (and, from the third such return, that the app will ask again later), and «Reintentar» once it
 * is allowed lets the app through to the home.
 */
class InstallPermissionFromStartTest : DesdeElInicio() {
    @Test fun theGuideOpensTheSettingsShowsTheRouteAndGivesWayOnceAllowed() {
        val aparato = shadowOf(CuentaDePrueba.context.packageManager)
        aparato.setCanRequestPackageInstalls(false)
        CuentaDePrueba.activada()
        ArranqueDePrueba.lanzar()
        esperar(compose, 60) { hay(compose, "Permite las actualizaciones automáticas") }
        assertFalse(hay(compose, "DÓNDE ESTÁ EN LOS AJUSTES DE TU DISPOSITIVO"))
        pulsar(compose, "Permitir")
        val ajustes = shadowOf(CuentaDePrueba.context as android.app.Application).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ajustes.action)
        assertEquals("package:${CuentaDePrueba.context.packageName}", ajustes.dataString)
        // The user comes back from the settings without allowing it: the route in the settings shows.
        val actividad = ArranqueDePrueba.actividad!!
        actividad.pause().resume()
        esperar(compose, 10) { hay(compose, "Fuentes desconocidas → DorviVik") }
        // A return that didn't follow «Permitir» doesn't count; from the third that did, the guide says it will ask later.
        actividad.pause().resume()
        pulsar(compose, "Permitir")
        actividad.pause().resume()
        compose.waitForIdle()
        assertFalse(hay(compose, "la aplicación te lo volverá a pedir más adelante"))
        pulsar(compose, "Permitir")
        actividad.pause().resume()
        esperar(compose, 10) { hay(compose, "la aplicación te lo volverá a pedir más adelante") }
        // Allowed in the settings, «Reintentar» lets the app through to the home.
        aparato.setCanRequestPackageInstalls(true)
        pulsar(compose, "Reintentar")
        esperar(compose, 120, pausaMs = 1000) { hay(compose, "Empezar") && !hay(compose, "Permite las actualizaciones") }
    }
}
