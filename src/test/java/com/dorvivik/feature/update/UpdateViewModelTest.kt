/*
 * Drives the update prompts under Robolectric on a television-sized screen. Each test builds a
 * fresh UpdateViewModel over its own engine, seeds its state holders directly, composes one screen
 * and clicks through it with the Compose rule. modelo() wires the holders and manager and records
 * each view model. mostrar() registers the view models in a shared ViewModelStore and sets the
 * composable on a new ComponentActivity. cerrar() then tears down that activity, the store and
 * every manager's coroutine scope after each test.
 */
package com.dorvivik.feature.update

import actualizacion.ActualizacionUi
import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.test.core.app.ApplicationProvider
import app.devicekey.ClientIdLoader
import app.devicekey.SecureStore
import app.update.FaseDescarga
import app.update.UpdateStateHolder2
import app.update.model.PillPhase
import app.vpn.BooleanControl
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.telemetry.EtvReporteDeInstalacion
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.InstallPermissionGate
import com.dorvivik.core.network.update.SalidaDeActualizaciones
import com.dorvivik.core.network.update.UpdateDownloader
import com.dorvivik.core.network.update.UpdateInstaller
import com.dorvivik.core.network.update.UpdatePriority
import com.dorvivik.core.network.update.UpdateRepository
import com.dorvivik.core.network.update.UpdateState
import com.google.gson.Gson
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.account.ui.UpdateInfo
import app.account.ui.UpdateScreen
import app.update.model.TestModeStore
import com.dorvivik.core.network.update.ListaDeActualizaciones
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.StubServers
import stubs.UpdateServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The update's prompts over the view model the graph builds, with an offer the test makes (the
 * stand-in's manifest is refused by its signature): the voluntary dialog, the downloading dialog, the
 * mandatory screen and the pill.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-land-television")
class UpdateViewModelTest {
    /**
     * The empty rule brings no activity of its own, so node lookups only work after mostrar() has
     * set content on the activity it builds.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * Kept so cerrar() can end the last activity mostrar() built; it stays null in a test that
     * never composes, which the safe calls in cerrar() allow for.
     */
    private var actividad: ActivityController<ComponentActivity>? = null
    /**
     * Every view model modelo() returns, so cerrar() can cancel each manager's scope even for a
     * view model that never entered the store.
     */
    private val creados = mutableListOf<UpdateViewModel>()
    /**
     * One store for the whole test: mostrar() puts the view models in it, and clearing it in
     * cerrar() runs their onCleared.
     */
    private val almacen = ViewModelStore()
    /**
     * Optional offer at version code 200, name "2.0", whose two-line news text the first test
     * looks for after opening "Ver novedades".
     */
    private val oferta = UpdateState.Suggest(
        ApkInfo(200, "2.0", "https://localhost:1/a.apk", "00", 2048), UpdatePriority.OPTIONAL, "- Guía más rápida\n- Arreglos",
    )

    @After fun cerrar() {
        // The composition goes with its views, so no screen of one test stays composed in the next.
        actividad?.get()?.findViewById<android.view.ViewGroup>(android.R.id.content)?.removeAllViews()
        // Walks the activity through pause and stop before destroy, the reverse of setup(), so its
        // lifecycle ends in a valid order.
        actividad?.pause()?.stop()?.destroy()
        // The engines' download retries and the view models' flows stop with the test.
        almacen.clear()
        creados.forEach { it.manager.scope.cancel() }
        CuentaDePrueba.restaurar()
    }

    /** The view model as HiltViewModelMapProvider builds it, over the engine as ComponentProvider builds it. */
    private fun modelo(): UpdateViewModel {
        // Fresh holders on every call, and the same estado, descargas and reproduccion go to both
        // the manager and the view model, so what a test publishes on vm.estado or vm.descargas is
        // what the manager reads.
        val estado = UpdateStateHolder2()
        val descargas = DownloadStateHolder()
        val reproduccion = BooleanControl()
        val instalador = UpdateInstaller(context)
        val salida = SalidaDeActualizaciones(context)
        // A single SecureStore backs both the install permission gate and the client-id loader.
        val store = SecureStore(context)
        // The dagger.Lazy builds ClientIdLoader only when its get() is called, not while the
        // manager is assembled.
        val manager = ApkUpdateManager(
            estado, descargas, UpdateDownloader(context, salida), instalador, ApkInstaller(context, instalador),
            UpdateRepository(context, salida), InstallPermissionGate(instalador, store),
            EtvReporteDeInstalacion(context, dagger.Lazy { ClientIdLoader(store, Gson()) }), reproduccion, context,
        )
        return UpdateViewModel(manager, descargas, estado, reproduccion, instalador).also { creados += it }
    }

    /** Shows [contenido] with [vm] (and [comprobacion]) as the view models that hiltViewModel() finds. */
    private fun mostrar(vm: UpdateViewModel, comprobacion: UpdateCheckViewModel? = null, contenido: @androidx.compose.runtime.Composable () -> Unit) {
        // The same owner is provided as LocalViewModelStoreOwner below, so view model lookups
        // inside the composition resolve against almacen.
        val owner = object : ViewModelStoreOwner { override val viewModelStore = almacen }
        // Each factory hands back that exact instance; indexing by its javaClass stores it under
        // the default key, so a later lookup by the same class finds it instead of building a new
        // one. listOfNotNull drops comprobacion when it is null.
        for (modelo in listOfNotNull(vm, comprobacion)) ViewModelProvider(owner, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST") override fun <T : ViewModel> create(modelClass: Class<T>) = modelo as T
        })[modelo.javaClass]
        // setup() takes the activity to resumed before setContent composes the content.
        actividad = Robolectric.buildActivity(ComponentActivity::class.java).setup().also {
            it.get().setContent { CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { contenido() } }
        }
    }

    /**
     * substring = true matches text inside longer strings, such as one line of the news;
     * fetchSemanticsNodes does not assert, so this is false rather than failing while waitUntil
     * polls.
     */
    private fun existe(texto: String) = compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test fun theVoluntaryDialogShowsTheOfferItsNewsAndLaterClosesIt() {
        val vm = modelo()
        // The offer is set before composing so the pill already reads it on the first frame.
        vm.estado.setState(oferta)
        mostrar(vm) { ActualizacionUi.Dialogo(0, currentComposer) }
        // The pill offers the version; opening it with nothing downloaded shows the voluntary dialog.
        assertEquals(PillPhase.NUEVA, vm.pastilla.value?.phase)
        // Run on the UI thread, where the composition reads the state this call changes.
        compose.runOnUiThread { vm.abrirTarjeta() }
        compose.waitUntil(5_000) { existe("ACTUALIZACIÓN DISPONIBLE") }
        compose.onNodeWithText("Ver novedades").performClick()
        compose.waitUntil(5_000) { existe("Guía más rápida") }
        compose.onNodeWithText("Más tarde").performClick()
        compose.waitUntil(5_000) { !existe("ACTUALIZACIÓN DISPONIBLE") }
        // Closing with "Más tarde" starts no download: the phase stays NINGUNA.
        assertEquals(FaseDescarga.NINGUNA, vm.manager.faseDescarga.value)
    }

    @Test fun theDownloadingDialogShowsTheProgressAndKeepUsingHidesItWhileTheDownloadGoesOn() {
        // With no offer in the state the engine leaves the download the test publishes alone.
        val vm = modelo()
        // 1_572_864 of 10_000_000 bytes is about 15.7 %; the dialog is expected to read "15 %" and
        // the sizes as 2 and 10 MB.
        vm.descargas.publish(DownloadState.Downloading(1_572_864, 10_000_000))
        // Setting the phase by hand puts the dialog in its downloading state without the engine
        // starting a real download.
        vm.manager.faseDescarga.value = FaseDescarga.DESCARGA
        mostrar(vm) { AvisosDeActualizacion.Aviso(vm, currentComposer, 0) }
        compose.waitUntil(5_000) { existe("DESCARGANDO") }
        // The sizes rounded to the nearest MB, and the percentage once the bar has moved to it.
        compose.waitUntil(5_000) { existe("15 %") }
        assertEquals(true, existe("2 de 10 MB") && existe("Puedes seguir usando la aplicación. Al terminar la descarga aparecerá un aviso."))
        compose.onNodeWithText("Seguir usando la app").performClick()
        compose.waitUntil(5_000) { !existe("Seguir usando la app") }
        // Hiding the dialog leaves the published progress untouched, so the download is neither
        // cancelled nor restarted.
        assertEquals(DownloadState.Downloading(1_572_864, 10_000_000), vm.descargas.state.value)
    }

    @Test fun theMandatoryScreenShowsTheFailedDownloadAndRetriesIt() {
        val vm = modelo()
        // A network error published before composing gives the mandatory screen its failed state
        // with the retry button.
        vm.descargas.publish(DownloadState.Error(ErrorReason.NETWORK))
        mostrar(vm) { PantallasDeActualizacion.Obligatoria(vm, currentComposer, 0) }
        compose.waitUntil(5_000) { existe("ACTUALIZACIÓN NECESARIA") }
        assertEquals(true, existe("Sin esta versión, la app no se puede usar."))
        compose.onNodeWithText("Reintentar").performClick()
        // Waited on rather than asserted, because the request can land after the click returns.
        compose.waitUntil(5_000) { vm.pedida.value }
        assertEquals(FaseDescarga.DESCARGA, vm.manager.faseDescarga.value)
    }

    @Test fun theVersionHistorysSearchNowEndsInTheRefusedSignatureAndTheTestProgrammeAsksBeforeEntering() {
        // A test build's channel points the release manifest at the stand-in, whose signature is no key of the app.
        val server = UpdateServer(tls = StubServers.tls()).start()
        // Both the system property and the channel are process-wide, which is why the finally
        // block puts each back.
        System.setProperty("update.manifest.url", "${server.baseUrl}/manifest.json")
        ListaDeActualizaciones.configurar("prueba", "${server.baseUrl}/manifest.json")
        // Gives Robolectric's active network the INTERNET and VALIDATED capabilities so the search
        // sees a working connection.
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        try {
            val vm = modelo()
            val comprobacion = UpdateCheckViewModel(context, vm.manager.repository, vm.estado)
            // The manifest URL in UpdateInfo is not the one fetched: the request log checked below
            // shows the local server serving it.
            mostrar(vm, comprobacion) { UpdateScreen(UpdateInfo(2000300, "https://ignored.invalid/manifest.json", "2.0.3"), comprobacion, vm) }
            compose.onNodeWithText("Buscar ahora").performClick()
            // The longer wait covers a real TLS round trip to the local server for the manifest
            // and its signature.
            compose.waitUntil(20_000) { existe("No se ha podido comprobar") }
            // The signature file was requested, so the failure comes after the connection worked,
            // at the signature check.
            assertTrue("GET /manifest.json.sig" in server.requests)
            // The refused manifest leaves the app's update state as it was.
            assertEquals(UpdateState.UpToDate, vm.estado.updateState.value)
            compose.onNodeWithText("PROGRAMA DE PRUEBAS").performClick()
            compose.waitUntil(5_000) { existe("¿Entrar en el programa de pruebas?") }
            compose.onNodeWithText("Entrar en el programa").performClick()
            compose.waitUntil(5_000) { existe("Activado") }
            assertTrue(TestModeStore.isEnabled(context))
        } finally {
            server.stop()
            System.clearProperty("update.manifest.url")
            ListaDeActualizaciones.configurar("release", "")
            TestModeStore.setEnabled(context, false)
        }
    }

    @Test fun nothingIsInstalledWithoutAReadyDownloadAndAFailureIsClosedToIdle() {
        val vm = modelo()
        // With downloads still Idle there is nothing ready, so instalar returns false.
        assertFalse(vm.instalar(true))
        vm.descargas.publish(DownloadState.Error(ErrorReason.NETWORK))
        // Closing the error resets the downloads to Idle and clears the pending request flag.
        vm.cerrarError()
        assertEquals(DownloadState.Idle, vm.descargas.state.value)
        assertFalse(vm.pedida.value)
    }
}
