@file:OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)

package app.home

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.Key
import app.classification.MarksState
import app.ui4.LocalMarcasConfig
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ApplicationProvider
import app.changelog.FileCacheStore
import app.devicekey.DeviceIdentitySource
import app.devicekey.DeviceKeyManager
import app.devicekey.SecureStore
import app.devicekey.SessionManager
import app.devicekey.UpstreamConfigLoader
import app.dranebex.DraneBexRequest
import app.dranebex.EpgGuideStore
import app.flow.TmdbPreloadLauncher
import app.flow.UserPreferences
import app.home.state.HomeRoute
import app.schedule.PortadaStore
import app.settings2.UserSettingsRepository
import app.vpn.BooleanControl
import com.dorvivik.core.network.BackgroundSyncManager
import com.dorvivik.core.network.EpgRepository
import com.dorvivik.core.network.EpgXmltvParser
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.BackgroundCatalogCacher
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.cache.ClasificacionDelCatalogo
import com.dorvivik.core.network.cache.DiscoveryRepository
import com.dorvivik.core.network.cache.FichasQueFallan
import com.dorvivik.core.network.cache.MarcaDelCatalogo
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.RecientesDelCatalogo
import com.dorvivik.core.network.cache.RecuentoDelCatalogo
import com.dorvivik.core.network.cache.SeriesConNovedades
import com.dorvivik.core.network.cache.UserDataDatabaseModule
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.broadcasts.BroadcastRepository
import com.dorvivik.core.network.panel.broadcasts.BroadcastsNetworkModule
import com.dorvivik.core.network.panel.devices.DevicesNetworkModule
import com.dorvivik.core.network.panel.devices.DevicesRepository
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.dorvivik.core.network.panel.renovacion.RenovacionNetworkModule
import com.dorvivik.core.network.panel.renovacion.RenovacionRepository
import com.dorvivik.core.network.tmdb.FuenteDeTmdb
import com.dorvivik.core.network.tmdb.LogoYFondoDeTmdb
import com.dorvivik.core.network.tmdb.TmdbService
import com.dorvivik.core.network.weather.GeocodeResult
import com.dorvivik.core.network.weather.WeatherRepository
import com.dorvivik.core.network.weather.WeatherSnapshot
import com.dorvivik.feature.home.HomeViewModel
import com.dorvivik.feature.home.NotificationCenterViewModel
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import vpn.ConnectionInfo
import vpn.VpnRepository
import vpn.VpnState

/** The home route on the stored catalogue: its sections show, the D-pad moves between them and OK opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeRouteTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val db = CatalogCacheDatabaseModule.provideDatabase(context)
    private val dao = CatalogCacheDatabaseModule.provideDao(db)
    private val usuario = UserDataDatabaseModule.provideUserDataDatabase(context)

    @After
    fun cerrar() { db.close(); usuario.close() }

    /** Test-side: no tunnel is mounted (the app's tunnel is not what this screen test looks at). */
    private object SinTunel : VpnRepository {
        override val state: Flow<VpnState> = emptyFlow()
        override val status: Flow<ConnectionInfo> = emptyFlow()
        override suspend fun connectTunnel(origen: String, reintento: Boolean) = Unit
        override suspend fun disconnect() = Unit
        override suspend fun refreshState() = Unit
        override suspend fun clearConfig() = Unit
        override suspend fun saveConfig(name: String, config: String) = Unit
        override suspend fun validateAndSaveConf(text: String): Boolean = false
        override suspend fun currentClientPublicKey(): String? = null
    }

    /** Test-side: no weather either. */
    private object SinTiempo : WeatherRepository {
        override val current = flowOf<WeatherSnapshot?>(null)
        override suspend fun refresh(cityOverride: String?, latOverride: Double?, lonOverride: Double?) = Result.failure<WeatherSnapshot>(IllegalStateException())
        override suspend fun refreshIfStale(maxAgeMillis: Long) = Unit
        override suspend fun searchCities(query: String) = emptyList<GeocodeResult>()
    }

    private fun esperar(hasta: () -> Boolean) {
        repeat(800) {
            shadowOf(Looper.getMainLooper()).idle()
            if (hasta()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun theStoredCatalogueFillsTheSectionsAndTheDpadOpensThem() {
        runBlocking {
            dao.insertVodBulk((1..4).map { id ->
                VodCacheEntity(id, "Película $id", "http://localhost:9/p$id.jpg", 4.0, "1", "mp4", "Drama", "Sinopsis $id", null, null,
                    "2020-01-01", null, 5400, null, null, null, null, added = id * 1000L, seccion = "GENEROS", generosClas = "|Drama|")
            })
        }
        val store = SecureStore(context)
        val gson = Gson()
        val nadie = Retrofit.Builder().baseUrl("http://localhost:9/").addConverterFactory(GsonConverterFactory.create(gson)).build()
        val cliente = OkHttpClient()
        val upstream = UpstreamRepository(cliente)
        val historial = UserDataDatabaseModule.provideWatchHistoryDao(usuario)
        val lista = UserDataDatabaseModule.provideContinueListDao(usuario)
        val ajustes = UserSettingsRepository(context)
        val copias = MemoriaDeCopias(context, gson)
        val clasificacion = ClasificacionDelCatalogo(dao, context)
        val guia = object : EpgGuideStore { override suspend fun precargar(sitios: List<DraneBexRequest>): Int = sitios.size }
        val identidad = DeviceKeyManager(store) { object : DeviceIdentitySource { override suspend fun fetchVpnStatus(): String? = null } }
        val sesion = SessionManager(store, gson)
        val sincronizacion = BackgroundSyncManager(
            upstream, dao, EpgRepository(dao, EpgXmltvParser(), upstream), ajustes, clasificacion, RecientesDelCatalogo(dao), guia,
            SeriesConNovedades(context, upstream, dao, historial, lista), context, historial, lista, copias,
        )
        val cuenta = AccountInfoRepository(context, gson)
        val mantenimientos = MantenimientosRepository(context, gson)
        val avisos = BroadcastRepository(context, BroadcastsNetworkModule.provideBroadcastApiService(nadie), store, gson,
            MarcaDelCatalogo(context) { error("no catalogue mark is handed out here") }, mantenimientos)
        val home = HomeViewModel(
            context, upstream, SinTunel, UserPreferences(context), UpstreamConfigLoader(store, gson), dao,
            DiscoveryRepository(dao, RecientesDelCatalogo(dao)), historial, sincronizacion, clasificacion,
            BackgroundCatalogCacher(upstream, dao, gson, BooleanControl(), clasificacion, FichasQueFallan(context)),
            object : TmdbPreloadLauncher { override fun precargar() = Unit }, cuenta,
            DevicesRepository(DevicesNetworkModule.provideDevicesApiService(nadie), store, gson, identidad, sesion),
            avisos, store, sesion, SinTiempo, ajustes, lista, SeriesConNovedades(context, upstream, dao, historial, lista),
            PortadaStore(context), LogoYFondoDeTmdb(dao, TmdbService(FuenteDeTmdb(context, store, nadie))), FileCacheStore(context),
            copias, RecuentoDelCatalogo(dao, sincronizacion, context),
            RenovacionRepository(context, RenovacionNetworkModule.provideRenovacionApiService(nadie), store, gson, cuenta),
        )
        val centro = NotificationCenterViewModel(avisos, mantenimientos)
        val catalogos = mutableListOf<Int>()
        val fichas = mutableListOf<Pair<String, Int>>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // The poster marks' settings, as the main screen hands them down.
            CompositionLocalProvider(LocalMarcasConfig provides MarksState()) {
                HomeRoute(
                    { _, _, _ -> }, { catalogos += it }, { tipo, id -> fichas += tipo to id }, {}, {}, null, null, null, null, null,
                    null, null, true, home, centro,
                )
            }
        }
        esperar { !home.uiState.value.loading && home.uiState.value.recommendedMovies.isNotEmpty() }
        // The quick accesses and the films recommended from the stored catalogue; no cover, so the accesses take the focus.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("RECOMENDADO PARA TI \u00b7 CINE").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(compose.onAllNodesWithText("TV en directo").fetchSemanticsNodes().isNotEmpty())
        compose.onRoot().performKeyInput { pressKey(Key.DirectionRight) }
        compose.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        compose.waitForIdle()
        assertEquals(listOf(1), catalogos)
        // Down goes to the next section, the recommended films; OK opens the first one's detail.
        compose.onRoot().performKeyInput { pressKey(Key.DirectionDown) }
        compose.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        compose.waitForIdle()
        assertEquals(listOf("movie" to home.uiState.value.recommendedMovies.first().vodId), fichas)
        // Menu opens the side menu.
        compose.onRoot().performKeyInput { pressKey(Key.Menu) }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Perfil").fetchSemanticsNodes().isNotEmpty() }
    }
}
