/*
 * Drives the Mi cuenta screen under Robolectric on a landscape television configuration, against
 * the test panel account that CuentaDePrueba prepares. Before each test the account is activated
 * with a second device and an expiry 20 days ahead, and the view model is built from real
 * repositories over the test client plus a fake tunnel and a counting resetter. mostrar opens a
 * fresh activity and waits until the view model holds the client id, the devices and the renewal
 * days. esperar then steps Compose's clock and the main looper, because the screen never goes idle
 * by itself.
 */
package app.account.ui

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import app.devicekey.ClientIdLoader
import app.flow.ParentalPinStore
import app.pinlock.PinLockManager
import app.settings2.TextSizePrefs
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.broadcasts.BroadcastsNetworkModule
import com.dorvivik.core.network.panel.devices.DevicesNetworkModule
import com.dorvivik.core.network.panel.devices.DevicesRepository
import com.dorvivik.core.network.panel.renovacion.RenovacionNetworkModule
import com.dorvivik.core.network.panel.renovacion.RenovacionRepository
import com.dorvivik.feature.profile.MiCuentaViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import reset.AccountResetter
import vpn.ConnectionInfo
import vpn.VpnRepository
import vpn.VpnState

/** Mi cuenta as the user sees it, behind activation, against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
// A television's screen, landscape, as the set has it.
@Config(application = Application::class, qualifiers = "w960dp-h540dp-land-television")
class MiCuentaScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private var actividad: ActivityController<ComponentActivity>? = null

    /**
     * The screen leaves its window and its activity ends with the test, so its clocks and loops don't keep the
     * next test's Compose busy (Robolectric's destroy alone leaves the composition attached).
     */
    @After fun cerrarLaActividad() {
        actividad?.get()?.findViewById<android.view.ViewGroup>(android.R.id.content)?.removeAllViews()
        // Each call acts on the controller the previous one returns; if no screen was shown,
        // actividad is null and nothing runs.
        actividad?.pause()?.stop()?.destroy()
    }
    private lateinit var cliente: JsonObject
    private lateinit var vm: MiCuentaViewModel

    /** The tunnel cannot run under Robolectric: this one reports the state it is given and records the reconnections. */
    private class Tunel : VpnRepository {
        /**
         * The state starts Connected, and only disconnect changes it, to Disconnected.
         */
        val estado = MutableStateFlow(VpnState.Connected)
        /**
         * Every connectTunnel appends its origin here, and nothing else touches this list.
         */
        val conexiones = mutableListOf<String>()
        override val state = estado
        /**
         * Every field but the state is fixed, so each state change reaches status collectors as a
         * new ConnectionInfo.
         */
        override val status = estado.map { ConnectionInfo("android", "app", true, "tunel", "", true, it, true, null, false, true) }
        override suspend fun connectTunnel(origen: String, reintento: Boolean) { conexiones += origen }
        override suspend fun disconnect() { estado.value = VpnState.Disconnected }
        override suspend fun refreshState() {}
        override suspend fun clearConfig() {}
        override suspend fun saveConfig(name: String, config: String) {}
        override suspend fun validateAndSaveConf(text: String) = true
        /**
         * Hands out the test account's APARATO constant as this client's public key, never null.
         */
        override suspend fun currentClientPublicKey(): String? = CuentaDePrueba.APARATO
    }
    private val tunel = Tunel()
    private var reseteos = 0

    @Before fun activada() {
        cliente = CuentaDePrueba.activada()
        // A non-primary peer 8 joins this device in the account's list, so the screen counts two
        // devices ("2 de 3" in the first test).
        cliente.getAsJsonArray("aparatos").add(Gson().toJsonTree(mapOf("peerId" to 8, "publicKey" to "otro", "isPrimary" to false)))
        CuentaDePrueba.tunelArriba()
        val context = CuentaDePrueba.context
        val gson = Gson()
        val cuenta = AccountInfoRepository(context, gson)
        // Now plus 20 × 86 400 s = 1 728 000 s, as an ISO-8601 instant, which the first test reads
        // as 20 days left.
        val vence = java.time.Instant.now().plusSeconds(20 * 86_400).toString()
        // The same expiry goes into the panel's client record and, below, into the local account
        // store, so both sources agree.
        cliente.add("expiry", gson.toJsonTree(mapOf("mode" to "date", "at" to vence)))
        // runBlocking makes the store write finish before the view model is built and reads it.
        kotlinx.coroutines.runBlocking { cuenta.persistFromConfig(vence, 2, "date", vence) }
        val devices = DevicesRepository(DevicesNetworkModule.provideDevicesApiService(
            DevicesNetworkModule.provideDevicesRetrofit(CuentaDePrueba.cliente(), gson)),
            CuentaDePrueba.store, gson, CuentaDePrueba.identidad, CuentaDePrueba.sesion)
        // The renewal service is built on the broadcasts module's Retrofit, over the same test
        // client.
        val retrofit = BroadcastsNetworkModule.provideBroadcastsRetrofit(CuentaDePrueba.cliente(), gson)
        val renovacion = RenovacionRepository(context, RenovacionNetworkModule.provideRenovacionApiService(retrofit), CuentaDePrueba.store, gson, cuenta)
        // The resetter only counts its calls; the sign-out test expects exactly one.
        vm = MiCuentaViewModel(cuenta, devices, tunel, object : AccountResetter { override suspend fun resetAccount() { reseteos++ } },
            ClientIdLoader(CuentaDePrueba.store, gson), PinLockManager(ParentalPinStore(context)), TextSizePrefs(context), renovacion)
    }

    @After fun tunelAbajo() = CuentaDePrueba.tunelArriba(false)

    private var aDispositivos = 0
    private var sesionCerrada = 0

    private fun mostrar() {
        // The controller is kept in actividad so that cerrarLaActividad can end this activity
        // after the test.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().also { actividad = it }.get().setContent {
            // The second and fifth callbacks count taps on the devices entry and on signing out;
            // the other two do nothing. The version "2.3.0" is the one the first test looks for.
            MiCuentaScreen(UpdateInfo(230, "", "2.3.0"), { aDispositivos++ }, {}, {}, { sesionCerrada++ }, vm)
        }
        // Waits on the view model rather than on the UI: all three values must have loaded, so
        // every test starts from a filled screen.
        esperar { vm.ui.value.idDeCliente != null && vm.ui.value.dispositivos != null && vm.ui.value.renovacion.dias != null }
    }

    /** Loads, the ring's clock and the panel's answers keep Compose busy, so this steps its clock and the main looper. */
    private fun esperar(condicion: () -> Boolean) {
        // The deadline is 30 s of wall-clock time, not of Compose's clock.
        val hasta = System.currentTimeMillis() + 30_000
        while (!condicion() && System.currentTimeMillis() < hasta) {
            // Each round advances one frame, runs the main looper's pending tasks, then sleeps 20
            // ms so that work on other threads, such as the panel's answers, can progress.
            compose.mainClock.advanceTimeByFrame(); shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        // One more frame and looper pass after the loop, so whatever the last change triggered is
        // drawn before the check.
        compose.mainClock.advanceTimeByFrame(); shadowOf(Looper.getMainLooper()).idle()
        // Fails the test when the deadline passed with the condition still false.
        assertTrue(condicion())
    }

    private fun existe(texto: String) = compose.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty()

    @Test fun myAccountShowsDaysLeftClientIdConnectionDevicesAndVersion() {
        mostrar()
        esperar { existe("DÍAS RESTANTES") }
        compose.onNodeWithText("20").assertExists()
        compose.onNodeWithText("Tu servicio vence en 20 días").assertExists()
        compose.onNodeWithText("cliente-de-prueba").assertExists()
        compose.onNodeWithText("Activa").assertExists()
        compose.onNodeWithText("Este dispositivo es el principal").assertExists()
        compose.onNodeWithText("2 de 3").assertExists()
        compose.onNodeWithText("2.3.0").assertExists()
        compose.onNodeWithText("DISPOSITIVOS").performClick()
        assertEquals(1, aDispositivos)
    }

    @Test fun askingToRenewReachesThePanelAndSaysSo() {
        mostrar()
        esperar { existe("Quiero renovar") }
        compose.onNodeWithText("Quiero renovar").performClick()
        // The request is checked on the panel's own record for the client: its "renovacion"
        // object's "estado" must read "pedida".
        esperar { cliente["renovacion"]?.asJsonObject?.get("estado")?.asString == "pedida" }
        esperar { existe("Solicitud de renovación enviada") }
    }

    @Test fun signingOutAsksFirstThenResetsTheAccount() {
        mostrar()
        // Its click action is run as the remote's centre key would (AccountFromHomeTest reaches it by keys).
        compose.onNodeWithText("Cerrar sesión").performSemanticsAction(SemanticsActions.OnClick)
        esperar { existe("¿Cerrar la sesión?") }
        compose.onNodeWithText("Cancelar").performClick()
        // Cancelling only closes the dialog: the resetter must not have been called.
        esperar { !existe("¿Cerrar la sesión?") }
        assertEquals(0, reseteos)
        compose.onNodeWithText("Cerrar sesión").performSemanticsAction(SemanticsActions.OnClick)
        esperar { existe("¿Cerrar la sesión?") }
        // With the dialog open, "Cerrar sesión" matches two nodes, the screen's button and the
        // dialog's confirmation; onLast takes the last one in the semantics tree.
        compose.onAllNodesWithText("Cerrar sesión").onLast().performClick()
        // Confirming must call the resetter once and the sign-out callback once.
        esperar { reseteos == 1 && sesionCerrada == 1 }
    }
}
