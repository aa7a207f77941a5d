package account.status

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import vpn.ConnectionInfo
import vpn.VpnState

/** The encrypted-connection overlay over the app: hidden while the tunnel is up, the cause and a retry when it is not. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-land-television")
class VpnStatusOverlayTest {
    @get:Rule val compose = createEmptyComposeRule()
    private var actividad: ActivityController<ComponentActivity>? = null

    /**
     * The screen leaves its window and its activity ends with the test, so its clocks and loops don't keep the
     * next test's Compose busy (Robolectric's destroy alone leaves the composition attached).
     */
    @After fun cerrarLaActividad() {
        actividad?.get()?.findViewById<android.view.ViewGroup>(android.R.id.content)?.removeAllViews()
        actividad?.pause()?.stop()?.destroy()
    }
    private val estado = mutableStateOf(VpnState.Connected)
    private val reconexiones = mutableListOf<Boolean>()

    private fun info(state: VpnState) = ConnectionInfo("android", "app", true, "tunel", "", true, state, true, null, false, true)

    private fun mostrar() {
        // The overlay's spinner never rests: the test steps Compose's clock itself.
        compose.mainClock.autoAdvance = false
        Robolectric.buildActivity(ComponentActivity::class.java).setup().also { actividad = it }.get().setContent {
            VpnStatusOverlay(info(estado.value), onReconnect = { reconexiones += it }) { Text("CONTENIDO") }
        }
        hasta { existe("CONTENIDO") || existe("Reconectando…") }
    }

    /** The tunnel's state changes as the app's VPN state would publish it. */
    private fun poner(nuevo: VpnState) = compose.runOnUiThread { estado.value = nuevo }

    /** Steps Compose's clock a frame at a time until [condicion] holds (at most ten seconds of it). */
    private fun hasta(condicion: () -> Boolean) {
        repeat(600) { if (condicion()) return; compose.mainClock.advanceTimeByFrame() }
        assertTrue(condicion())
    }

    private fun existe(texto: String) = compose.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty()

    /** The set's network has internet (Robolectric's has none unless told). */
    private fun conInternet() {
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        val capacidades = ShadowNetworkCapabilities.newInstance()
        shadowOf(capacidades).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capacidades)
    }

    /**
     * One screen through the tunnel's states (a second activity in this JVM after the overlay has shown
     * never gets idle under Robolectric): up, cut without internet, cut with internet and reconnected by
     * itself, up again, then the VPN permission missing.
     */
    @Test fun theOverlayNamesTheCauseAndReconnectsACutTunnelByItself() {
        mostrar()
        assertTrue(existe("CONTENIDO"))
        assertFalse(existe("Reintentar"))

        poner(VpnState.Disconnected)
        hasta { existe("Sin conexión a internet") }
        assertTrue(existe("La conexión cifrada volverá sola cuando haya internet."))
        compose.mainClock.advanceTimeBy(5_000)
        assertTrue(reconexiones.isEmpty())

        // The network comes back: the overlay says the tunnel is coming back, and the first automatic
        // attempt (not a manual one) comes two seconds later.
        conInternet()
        compose.mainClock.advanceTimeBy(2_500)
        hasta { existe("Reconectando…") }
        assertTrue(existe("La conexión cifrada se ha cortado y se está recuperando sola."))
        compose.mainClock.advanceTimeBy(2_500)
        hasta { reconexiones.isNotEmpty() }
        assertEquals(false, reconexiones.first())

        poner(VpnState.Connected)
        hasta { !existe("Reconectando…") }
        assertTrue(existe("CONTENIDO"))

        poner(VpnState.PermissionRequired)
        hasta { existe("Falta el permiso de la conexión cifrada") }
        assertTrue(existe("Android necesita tu permiso para crear la conexión VPN de la aplicación."))
    }
}
