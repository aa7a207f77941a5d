package app.account.ui

import android.app.Application
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.devices.DevicesNetworkModule
import com.dorvivik.core.network.panel.devices.DevicesRepository
import com.dorvivik.core.network.panel.devices.PantallaDeVincular
import com.dorvivik.feature.profile.AddDeviceViewModel
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Vincular dispositivo as the primary device shows it, behind activation, against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PairingScreenTest {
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
    private lateinit var vm: AddDeviceViewModel
    private var atras = 0

    private lateinit var cliente: JsonObject

    @Before fun activada() {
        cliente = CuentaDePrueba.activada()
        CuentaDePrueba.tunelArriba()
    }

    /** The tunnel goes back down (TunnelMonitor's static flags with it), so later tests start as the app does. */
    @After fun tunelAbajo() = CuentaDePrueba.tunelArriba(false)

    private fun abrir() {
        val repo = DevicesRepository(DevicesNetworkModule.provideDevicesApiService(
            DevicesNetworkModule.provideDevicesRetrofit(CuentaDePrueba.cliente(), Gson())),
            CuentaDePrueba.store, Gson(), CuentaDePrueba.identidad, CuentaDePrueba.sesion)
        vm = AddDeviceViewModel(repo)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().also { actividad = it }.get().setContent { PairingScreen(onBack = { atras++ }, viewModel = vm) }
    }

    /** The code's countdown keeps Compose busy, so this steps Compose's clock and the main looper rather than waiting for idleness. */
    private fun esperar(condicion: () -> Boolean) {
        val hasta = System.currentTimeMillis() + 30_000
        while (!condicion() && System.currentTimeMillis() < hasta) { compose.mainClock.advanceTimeByFrame(); shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        compose.waitForIdle()
        assertTrue(condicion())
    }

    private fun existe(texto: String) = compose.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty()

    @Test fun theCodeIsShownCharacterByCharacterInTwoGroupsWithItsValidity() {
        abrir()
        esperar { vm.estado.value is PantallaDeVincular.Estado.Codigo }
        val codigo = (vm.estado.value as PantallaDeVincular.Estado.Codigo).code
        esperar { existe("-") }
        assertEquals(9, codigo.length)
        codigo.replace("-", "").forEach { assertTrue(existe(it.toString())) }
        assertEquals(1, compose.onAllNodesWithText("-").fetchSemanticsNodes().size)
        compose.onNodeWithText("Código de vinculación").assertExists()
        compose.onNodeWithText("Introdúcelo en el nuevo dispositivo, en la pantalla «Activar».").assertExists()
        compose.onNodeWithText("Válido durante ").assertExists()
        assertTrue(existe("09:59") || existe("10:00"))
        // No pause while fewer than two codes are unused.
        assertTrue(!existe("Úsalo antes de que caduque: la generación de códigos está en pausa."))
        compose.onNodeWithText("Aceptar").performClick()
        assertEquals(1, atras)
    }

    @Test fun aCodeUsedWhileShownTurnsToUsedBeforeItRunsOut() {
        abrir()
        esperar { vm.estado.value is PantallaDeVincular.Estado.Codigo }
        // Another device joins with the code, so the panel counts one more.
        cliente["aparatos"].asJsonArray.add(JsonObject().apply {
            addProperty("peerId", 8); addProperty("publicKey", "OTRO"); addProperty("deviceName", "Otro"); addProperty("platform", "androidtv")
            addProperty("clientIp", "10.8.0.8"); addProperty("createdAt", Instant.now().toString()); addProperty("isPrimary", false)
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        esperar { vm.estado.value == PantallaDeVincular.Estado.Usado }
    }

    @Test fun twoUnusedCodesPauseTheGenerationWithACountdown() {
        // Two codes made in the last hour, never used and run out: the panel makes no third one and
        // has no code left to show.
        val codigos = JsonArray().also { cliente.add("codigos", it) }
        listOf("AAAA-2222", "BBBB-3333").forEach { code ->
            codigos.add(JsonObject().apply {
                addProperty("code", code); addProperty("creadoAt", Instant.now().minusSeconds(1_200).toString())
                addProperty("expiresAt", Instant.now().minusSeconds(600).toString()); addProperty("usado", false)
            })
        }
        abrir()
        esperar { vm.estado.value is PantallaDeVincular.Estado.Limite }
        esperar { existe("Límite de códigos alcanzado") }
        listOf("PODRÁS GENERAR UN NUEVO CÓDIGO EN", "HORAS", "MINUTOS", "SEGUNDOS").forEach { assertTrue(existe(it)) }
        // Under forty minutes are left of the hour, so the hours read 00.
        assertTrue(compose.onAllNodesWithText("0").fetchSemanticsNodes().size >= 2)
    }
}
