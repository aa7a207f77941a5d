package app.account.ui

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.vpn.BooleanHolder
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.devices.DevicesNetworkModule
import com.dorvivik.core.network.panel.devices.DevicesRepository
import com.dorvivik.feature.profile.DevicesViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Multi-Dispositivos as the user sees it, behind activation, against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DevicesScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var cliente: JsonObject
    private lateinit var vm: DevicesViewModel
    private var vincular = 0

    @Before fun activada() {
        cliente = CuentaDePrueba.activada()
        aparato(8, "2026-02-03T10:00:00Z")
        CuentaDePrueba.tunelArriba()
        val repo = DevicesRepository(DevicesNetworkModule.provideDevicesApiService(
            DevicesNetworkModule.provideDevicesRetrofit(CuentaDePrueba.cliente(), Gson())),
            CuentaDePrueba.store, Gson(), CuentaDePrueba.identidad, CuentaDePrueba.sesion)
        vm = DevicesViewModel(repo, AccountInfoRepository(CuentaDePrueba.context, Gson()), BooleanHolder())
    }

    /** The tunnel goes back down (TunnelMonitor's static flags with it), so later tests start as the app does. */
    @After fun tunelAbajo() = CuentaDePrueba.tunelArriba(false)

    private fun aparato(peerId: Int, creado: String) = cliente.getAsJsonArray("aparatos").add(
        Gson().toJsonTree(mapOf("peerId" to peerId, "publicKey" to "otro-$peerId", "isPrimary" to false, "createdAt" to creado)),
    )

    private fun existe(texto: String) = compose.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty()

    /**
     * The screen opens in a window that is already up, as the app's screens open in MainActivity's: the list may
     * be loaded before the screen's first frame, and a focus asked for in a new window's first frame is lost.
     */
    private fun mostrar() {
        val actividad = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        actividad.setContent { }
        compose.waitForIdle()
        actividad.setContent { DevicesScreen(viewModel = vm, onVincular = { vincular++ }) }
        compose.waitUntil(5_000) { existe("Dispositivo secundario") || existe("Este dispositivo") && !vm.uiState.value.loading }
        compose.waitForIdle()
    }

    @Test fun listShowsThisDeviceAsPrimaryTheOtherWithUnlinkAndTheUsage() {
        mostrar()
        compose.onNodeWithText("Este dispositivo").assertExists()
        compose.onNodeWithText("PRINCIPAL").assertExists()
        compose.onNodeWithText("Conectado ahora").assertExists()
        compose.onNodeWithText("Vinculado el 03/02/2026").assertExists()
        // Only the other device can be unlinked; the link button takes the focus.
        assertEquals(1, compose.onAllNodesWithText("Desvincular").fetchSemanticsNodes().size)
        // "2 de M en uso": two devices in use out of the account's places.
        assertTrue(existe("2") && existe(" de ") && existe(" en uso"))
        compose.onNodeWithText("Vincular dispositivo").assertIsFocused()
        compose.onNodeWithText("Vincular dispositivo").performClick()
        assertEquals(1, vincular)
    }

    @Test fun aFullAccountShowsTheLimitInsteadOfLinking() {
        aparato(9, "2026-03-04T10:00:00Z")
        mostrar()
        compose.onNodeWithText("Vincular dispositivo").performClick()
        compose.waitUntil(5_000) { existe("Máximo de dispositivos alcanzado") }
        compose.onNodeWithText("3 DE 3 EN USO").assertExists()
        compose.onNodeWithText("Tu servicio admite 3 dispositivos vinculados y ya están todos en uso. Para vincular uno nuevo, desvincula primero otro.").assertExists()
        assertEquals(0, vincular)
    }
}
