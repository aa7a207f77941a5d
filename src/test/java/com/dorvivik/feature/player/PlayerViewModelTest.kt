/*
 * Exercises PlayerViewModel, and PlayerScreen around it, against a LineServer, the catalogue and
 * user-data databases, and a watch-history row for film 1001. Some tests call the view model
 * directly: cargar, reanudar, saltarA, pausar. Others set PlayerScreen in a Robolectric
 * ComponentActivity and press keys through the compose rule. For the screen, esperarEnPantalla
 * steps the compose clock and the main looper together by hand. Error cases stop the server and
 * record a DNS failure in the global ultimoFalloDeConexion. After each test, cerrar undoes the
 * shared state those tests change.
 */
package com.dorvivik.feature.player

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import java.time.Duration
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import app.backoff.ConnectionKind
import app.diagnostico.ultimoFalloDeConexion
import app.player.PlayerScreen
import androidx.test.core.app.ApplicationProvider
import app.devicekey.DeviceIdentitySource
import app.devicekey.DeviceKeyManager
import app.devicekey.SecureStore
import app.player.PlaybackState
import app.player.WatchTimePreferences
import app.settings2.UserSettingsRepository
import app.telemetry.ChannelTracker
import app.telemetry.EventQueue
import app.vpn.BooleanControl
import app.vpn.BooleanHolder
import app.vpn2.ServerHealthReporter
import app.vpn2.VpnStateHolder
import com.dorvivik.core.network.BackgroundSyncManager
import com.dorvivik.core.network.EpgRepository
import com.dorvivik.core.network.EpgXmltvParser
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.cache.ClasificacionDelCatalogo
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.RecientesDelCatalogo
import com.dorvivik.core.network.cache.RetiradoDelCatalogo
import com.dorvivik.core.network.cache.SeriesConNovedades
import com.dorvivik.core.network.cache.UserDataDatabaseModule
import com.dorvivik.core.network.cache.WatchHistoryEntity
import com.dorvivik.core.network.cargador.Cargadores
import com.dorvivik.core.network.panel.avisos.AvisosNetworkModule
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.dorvivik.core.network.tmdb.FuenteDeTmdb
import com.dorvivik.core.network.tmdb.TmdbService
import app.dranebex.DraneBexRequest
import app.dranebex.EpgGuideStore
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import stubs.LineServer

/** The player through PlayerViewModel: a film of the line-server stand-in opened where it was left. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlayerViewModelTest {
    /**
     * An empty compose rule launches no activity of its own; pantalla supplies one, and the rule
     * finds the composition set there.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val linea = LineServer().start()
    private val db = CatalogCacheDatabaseModule.provideDatabase(context)
    private val dao = CatalogCacheDatabaseModule.provideDao(db)
    private val usuario = UserDataDatabaseModule.provideUserDataDatabase(context)
    private val historial = UserDataDatabaseModule.provideWatchHistoryDao(usuario)
    private val lista = UserDataDatabaseModule.provideContinueListDao(usuario)
    private val upstream = UpstreamRepository(OkHttpClient())
    /**
     * Lazy, and built from the same dao, history, list and upstream the tests write to, so seeded
     * rows and the login are the ones it sees. The EpgGuideStore here reports every requested site
     * as preloaded by returning the list's size.
     */
    private val vm by lazy {
        val store = SecureStore(context)
        val retrofit = Retrofit.Builder().baseUrl(linea.baseUrl + "/").build()
        val identidad = DeviceKeyManager(store) { object : DeviceIdentitySource { override suspend fun fetchVpnStatus(): String? = null } }
        val ajustes = UserSettingsRepository(context)
        val copias = MemoriaDeCopias(context, Gson())
        val guia = object : EpgGuideStore { override suspend fun precargar(sitios: List<DraneBexRequest>): Int = sitios.size }
        PlayerViewModel(
            context, WatchTimePreferences(context, ajustes), dao, TmdbService(FuenteDeTmdb(context, store, retrofit)),
            historial, lista, upstream, ajustes, OkHttpClient(), ServerHealthReporter(VpnStateHolder()),
            BooleanControl(), BooleanHolder(), ChannelTracker(), copias,
            BackgroundSyncManager(
                upstream, dao, EpgRepository(dao, EpgXmltvParser(), upstream), ajustes, ClasificacionDelCatalogo(dao, context),
                RecientesDelCatalogo(dao), guia, SeriesConNovedades(context, upstream, dao, historial, lista), context, historial, lista, copias,
            ),
            AvisosRepository(
                context, AvisosNetworkModule.provideAvisosApiService(retrofit), store, Gson(),
                MantenimientosRepository(context, Gson()), EventQueue(context, Gson()), identidad,
            ),
            Cargadores(context, OkHttpClient()), RetiradoDelCatalogo(upstream, dao),
        )
    }

    @After
    fun cerrar() {
        // A top-level value shared across tests, so a DNS failure left set would carry over into
        // the next test.
        ultimoFalloDeConexion = null
        // Drops the tunnel that several tests raise with tunelArriba().
        CuentaDePrueba.tunelArriba(false)
        // Touching vm here builds it if a test never did, so liberar always has a view model to
        // release.
        vm.liberar()
        linea.stop()
    }

    /**
     * Up to 500 rounds of looper draining with 10 ms sleeps, about five seconds before the
     * AssertionError.
     */
    private fun esperar(hasta: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (hasta()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun aFilmLeftHalfWatchedAsksWhereToGoOnStartsThereAndKeepsTheNewPoint() {
        runBlocking {
            upstream.login(linea.username, linea.password, linea.baseUrl)
            // 600_000 ms of 6_120_000 ms is ten minutes into a 102-minute film, a point that
            // should make the player ask whether to resume.
            historial.upsert(WatchHistoryEntity(1001, "vod", title = "El faro del norte", positionMs = 600_000L, durationMs = 6_120_000L))
        }
        // The route's order: episode id, season, episode, then the resume mode ("" asks).
        vm.cargar(upstream.getVodStreamUrl(1001, "mp4"), "El faro del norte", 1001, "vod", 0, 0, 0, "")
        // The resume dialog appears because history holds a position and the empty resume mode
        // asks.
        esperar { vm._uiState.value.showResumeDialog }
        assertEquals(600_000L, vm._uiState.value.resumePositionMs)
        // positionMs already sits at the stored point while the dialog waits, before any playback.
        assertEquals(600_000L, vm._uiState.value.positionMs)

        vm.reanudar()
        esperar { !vm._uiState.value.showResumeDialog && vm.exoPlayer != null }
        // A 2_000 ms tolerance allows for playback advancing between the seek and the read.
        assertEquals(600_000.0, vm._uiState.value.positionMs.toDouble(), 2_000.0)

        // A jump and a pause keep the new point in the watch history.
        vm.saltarA(900_000L, false)
        // Pausing right after the jump is what should write 900_000 to the watch history.
        vm.pausar()
        // Reads the stored progress for 1001 until it equals the jump target.
        esperar { runBlocking { historial.getVodProgress(1001)?.positionMs } == 900_000L }
    }

    /**
     * Each call builds a new activity and shows PlayerScreen as a "movie" with zero season,
     * episode and id fields. onBack is passed straight through to the screen.
     */
    private fun pantalla(url: String, id: Int, onBack: () -> Unit = {}) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            PlayerScreen(url, "El faro del norte", id, "movie", 0, 0, 0, "", onBack, vm)
        }
    }

    /**
     * A substring match, true when at least one node contains the text.
     */
    private fun enPantalla(texto: String) = compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** The screen animates while it loads, so its clock and the app's are stepped by hand while the player's threads run. */
    private fun esperarEnPantalla(hasta: () -> Boolean) {
        // autoAdvance off makes the compose clock move only through advanceTimeBy. 750 rounds of
        // 40 ms give 30 s of virtual time, with 20 ms of real sleep each round for the player's
        // own threads.
        compose.mainClock.autoAdvance = false
        repeat(750) {
            compose.mainClock.advanceTimeBy(40)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
            if (hasta()) return
            Thread.sleep(20)
        }
        // The timeout message carries the last UI state, to show what the screen was stuck on.
        throw AssertionError("timed out: ${vm._uiState.value}")
    }

    @Test
    fun thePlayerScreenOpensAFilmWhereItWasLeft() {
        // Streams of the line server pass only with the tunnel up.
        CuentaDePrueba.tunelArriba()
        runBlocking {
            upstream.login(linea.username, linea.password, linea.baseUrl)
            historial.upsert(WatchHistoryEntity(1001, "vod", title = "El faro del norte", positionMs = 600_000L, durationMs = 6_120_000L))
        }
        // As the detail's play button routes it: no address, the player builds the title's own.
        pantalla("", 1001)
        // CONTINUAR VIENDO is the heading of the resume dialog the stored position brings up.
        esperarEnPantalla { enPantalla("CONTINUAR VIENDO") }
        compose.onNodeWithText("Continuar desde", substring = true).performClick()
        // Done once the dialog has gone and the server has seen a GET /movie/ request, so the
        // stream was really asked for.
        esperarEnPantalla { !enPantalla("CONTINUAR VIENDO") && linea.requests.any { it.startsWith("GET /movie/") } }
        assertEquals(600_000.0, vm._uiState.value.positionMs.toDouble(), 2_000.0)
    }

    @Test
    fun aFilmThatCannotBeReachedShowsTheErrorAndRetryOpensItOnceTheServerAnswers() {
        // The port is kept before sinServidor stops the server, because the film's URL carries it
        // and the server must come back on the same one.
        val puerto = linea.port
        val url = sinServidor()
        pantalla(url, 1001)
        esperarEnPantalla { enPantalla("Pulsa Reintentar") }
        // The error names DNS because sinServidor recorded a DNS failure just before the screen
        // opened.
        assertTrue(enPantalla("(DNS)"))
        assertEquals(PlaybackState.ERROR, vm._uiState.value.state)

        // Back on its feet: OK on the first button (REINTENTAR) opens the film again.
        linea.start(puerto)
        // The DNS failure recorded by sinServidor is cleared before the retry, once the server is
        // back.
        ultimoFalloDeConexion = null
        compose.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        esperarEnPantalla { vm._uiState.value.state != PlaybackState.ERROR && linea.requests.any { it.startsWith("GET /movie/") } }
        assertFalse(enPantalla("Pulsa Reintentar"))
    }

    @Test
    fun okOnVolverOfTheErrorScreenLeavesThePlayer() {
        val url = sinServidor()
        // Flips only if the screen calls the onBack passed to pantalla.
        var salio = false
        pantalla(url, 1001) { salio = true }
        esperarEnPantalla { enPantalla("Pulsa Reintentar") }
        // Right twice stops on the last button, VOLVER; OK there leaves instead of retrying.
        tecla(Key.DirectionRight)
        tecla(Key.DirectionRight)
        tecla(Key.DirectionCenter)
        assertTrue(salio)
        assertEquals(PlaybackState.ERROR, vm._uiState.value.state)
    }

    /** A film's URL whose server is gone, the name of the content server having just failed to resolve. */
    private fun sinServidor(): String {
        CuentaDePrueba.tunelArriba()
        runBlocking { upstream.login(linea.username, linea.password, linea.baseUrl) }
        // The URL is built while the server still answers, so it points at a real port.
        val url = upstream.getVodStreamUrl(1001, "mp4")
        // Forces the lazy view model to be built while the server is still up.
        checkNotNull(vm)
        linea.stop()
        // Paired with the current time, so the failure counts as having just happened.
        ultimoFalloDeConexion = ConnectionKind.DNS to System.currentTimeMillis()
        return url
    }

    private fun tecla(key: Key) {
        // After the key, five steps of 40 ms on both clocks let the screen react before the next
        // assertion.
        compose.onRoot().performKeyInput { pressKey(key) }
        repeat(5) { compose.mainClock.advanceTimeBy(40); shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun holdingRightFastForwardsPausedAndOkPlaysFromWhereItGot() {
        CuentaDePrueba.tunelArriba()
        runBlocking { upstream.login(linea.username, linea.password, linea.baseUrl) }
        pantalla("", 1001)
        // Starts from a film that is playing with the controls hidden.
        esperarEnPantalla { vm._uiState.value.state == PlaybackState.PLAYING && !vm._uiState.value.controlsVisible }
        // keyDown with no keyUp keeps the key held down.
        compose.onRoot().performKeyInput { keyDown(Key.DirectionRight) }
        // Held past 700 ms, the key turns into fast-forward: the film pauses while the target runs on.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.mainClock.advanceTimeBy(50)
        }
        compose.onRoot().performKeyInput { keyUp(Key.DirectionRight) }
        assertEquals(PlaybackState.PAUSED, vm._uiState.value.state)
        tecla(Key.DirectionCenter)
        // Past 2000 ms after OK: playback resumed from the point fast-forward reached, not from
        // the start.
        assertTrue(vm._uiState.value.positionMs > 2_000L)
        assertTrue(vm._uiState.value.state != PlaybackState.PAUSED)
    }
}
