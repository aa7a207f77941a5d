package activation

import android.app.Application
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.test.core.app.ApplicationProvider
import app.devicekey.ClientIdLoader
import app.devicekey.DeviceIdentitySource
import app.devicekey.DeviceKeyManager
import app.devicekey.SecureStore
import app.devicekey.SessionManager
import app.log.ActivationScreen
import app.vpn.BooleanControl
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.AccountDataCleaner
import com.dorvivik.core.network.cache.BackgroundCatalogCacher
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.cache.ClasificacionDelCatalogo
import com.dorvivik.core.network.cache.FichasQueFallan
import com.dorvivik.core.network.cache.MarcaDelCatalogo
import com.dorvivik.core.network.cache.UserDataDatabaseModule
import com.dorvivik.core.network.central.CentralError
import com.dorvivik.core.network.central.CentralNetworkModule
import com.dorvivik.core.network.central.CentralRepository
import com.dorvivik.core.network.panel.PanelConfigRepository
import com.dorvivik.core.network.panel.PanelNetworkModule
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.dorvivik.core.network.panel.vpnpool.VpnPoolNetworkModule
import com.dorvivik.core.network.panel.vpnpool.VpnPoolRepository
import com.dorvivik.core.network.telemetry.EtvReporteDeInstalacion
import com.dorvivik.feature.activation.ActivationViewModel
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.CentralServer

/**
 * The activation screen with no account stored, against the central stand-in (the licence server, which
 * refuses every code): the code typed on the keypad goes to central, its refusal is shown and nothing is
 * stored; Back asks to leave.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-land-television")
class ActivationScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val central = CentralServer().start()
    private val store = SecureStore(context)
    private var actividad: ActivityController<ComponentActivity>? = null
    private var exitos = 0

    @After fun cerrar() {
        actividad?.get()?.findViewById<android.view.ViewGroup>(android.R.id.content)?.removeAllViews()
        actividad?.pause()?.stop()?.destroy()
        central.stop()
        System.clearProperty("central.host")
    }

    /** The view model as the app's graph builds it, its central pointed at the stand-in by the central.host setting. */
    private fun modelo(): ActivationViewModel {
        System.setProperty("central.host", central.host)
        val gson = Gson()
        val cliente = OkHttpClient()
        val sesion = SessionManager(store, gson)
        val identidad = DeviceKeyManager(store) { object : DeviceIdentitySource { override suspend fun fetchVpnStatus(): String? = null } }
        val dao = CatalogCacheDatabaseModule.provideDao(CatalogCacheDatabaseModule.provideDatabase(context))
        val usuario = UserDataDatabaseModule.provideUserDataDatabase(context)
        val upstream = UpstreamRepository(cliente)
        val centralApi = CentralNetworkModule.provideCentralApiService(CentralNetworkModule.provideCentralRetrofit(cliente, gson))
        // The panel's presentation, door and catalogue sync are only reached after a code is accepted.
        val panelConfig = PanelConfigRepository(
            context, PanelNetworkModule.providePanelApiService(PanelNetworkModule.providePanelRetrofit(cliente, gson)),
            centralApi, store, sesion, upstream, AccountInfoRepository(context, gson), dao, gson,
            MarcaDelCatalogo(context) { error("no catalogue sync before activation") }, MantenimientosRepository(context, gson),
            { error("no presentation before activation") }, { error("no door before activation") },
        )
        val limpieza = AccountDataCleaner(
            context, dao, UserDataDatabaseModule.provideWatchHistoryDao(usuario), UserDataDatabaseModule.provideContinueListDao(usuario),
            BackgroundCatalogCacher(upstream, dao, gson, BooleanControl(), ClasificacionDelCatalogo(dao, context), FichasQueFallan(context)),
            VpnPoolRepository(context, VpnPoolNetworkModule.provideVpnEndpointsApiService(VpnPoolNetworkModule.provideVpnPoolRetrofit(cliente, gson)), store, gson),
            panelConfig, emptySet(),
        )
        return ActivationViewModel(
            CentralRepository(centralApi, gson) { store }, store, sesion, identidad, panelConfig, limpieza,
            EtvReporteDeInstalacion(context) { ClientIdLoader(store, gson) },
        )
    }

    private fun mostrar(vm: ActivationViewModel) {
        actividad = Robolectric.buildActivity(ComponentActivity::class.java).setup().also {
            it.get().setContent { ActivationScreen(onNavigateToSuccess = { exitos++ }, model = vm) }
        }
        compose.waitUntil(5_000) { existe("Activar") }
    }

    private fun existe(texto: String) = compose.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty()

    /** Focuses the key whose label is [texto] and presses the remote's centre key on it. */
    private fun pulsar(texto: String) {
        compose.onNodeWithText(texto).onParent().requestFocus()
        compose.onNodeWithText(texto).onParent().performKeyInput { pressKey(Key.DirectionCenter) }
        compose.waitForIdle()
    }

    @Test fun aCodeTypedOnTheKeypadIsRefusedByCentralAndNothingIsStored() {
        val vm = modelo()
        mostrar(vm)
        "ABCD2345X".forEach { pulsar(it.toString()) }
        // Eight characters at most, shown in two groups of four.
        assertEquals("ABCD-2345", vm.codeInput.value)
        pulsar("Activar")
        compose.waitUntil(10_000) { existe(CentralError.NotFound.userMessage) }
        assertEquals(0, exitos)
        runBlocking {
            assertNull(store.getString("active_code"))
            assertNull(store.getString("active_panel_url"))
        }
    }

    @Test fun backAsksToLeave() {
        mostrar(modelo())
        compose.runOnUiThread { actividad!!.get().onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("¿Salir de", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }
}
