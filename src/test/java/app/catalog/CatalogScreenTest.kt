@file:OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)

package app.catalog

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ApplicationProvider
import app.devicekey.DeviceIdentitySource
import app.devicekey.DeviceKeyManager
import app.devicekey.SecureStore
import app.devicekey.UpstreamConfigLoader
import app.dranebex.DraneBexRequest
import app.dranebex.EpgGuideStore
import app.flow.ParentalPinStore
import app.pinlock.PinLockManager
import app.settings2.UserSettingsRepository
import app.telemetry.EventQueue
import catalogo.Pestana
import com.dorvivik.app.ImageCacheManager
import com.dorvivik.core.network.BackgroundSyncManager
import com.dorvivik.core.network.EpgRepository
import com.dorvivik.core.network.EpgXmltvParser
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.cache.ClasificacionDelCatalogo
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.RecientesDelCatalogo
import com.dorvivik.core.network.cache.SeriesConNovedades
import com.dorvivik.core.network.cache.UserDataDatabaseModule
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.panel.RutasDelPanel
import com.dorvivik.core.network.panel.avisos.AvisosNetworkModule
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.dorvivik.core.network.panel.top.TopDelCatalogo
import com.dorvivik.core.network.panel.top.TopNetworkModule
import com.dorvivik.core.network.panel.top.TopPorElPanel
import com.dorvivik.core.network.tmdb.FuenteDeTmdb
import com.dorvivik.core.network.tmdb.LogoYFondoDeTmdb
import com.dorvivik.core.network.tmdb.TmdbService
import com.dorvivik.feature.catalog.CatalogViewModel
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit

/** The catalogue route on the stored films: a long row ends in «Ver todos», Menu opens the cover menu. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CatalogScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val db = CatalogCacheDatabaseModule.provideDatabase(context)
    private val dao = CatalogCacheDatabaseModule.provideDao(db)
    private val usuario = UserDataDatabaseModule.provideUserDataDatabase(context)
    private val pins = ParentalPinStore(context)

    @After
    fun cerrar() { db.close(); usuario.close() }

    /** The view model as the app's graph builds it; nothing answers on the panel's or TMDB's address here. */
    private fun modelo(): CatalogViewModel {
        val store = SecureStore(context)
        val gson = Gson()
        val nadie = Retrofit.Builder().baseUrl("http://localhost:9/").build()
        val upstream = UpstreamRepository(OkHttpClient())
        val historial = UserDataDatabaseModule.provideWatchHistoryDao(usuario)
        val lista = UserDataDatabaseModule.provideContinueListDao(usuario)
        val ajustes = UserSettingsRepository(context)
        val copias = MemoriaDeCopias(context, gson)
        val clasificacion = ClasificacionDelCatalogo(dao, context)
        val guia = object : EpgGuideStore { override suspend fun precargar(sitios: List<DraneBexRequest>): Int = sitios.size }
        val identidad = DeviceKeyManager(store) { object : DeviceIdentitySource { override suspend fun fetchVpnStatus(): String? = null } }
        return CatalogViewModel(
            upstream, UpstreamConfigLoader(store, gson), dao, LogoYFondoDeTmdb(dao, TmdbService(FuenteDeTmdb(context, store, nadie))),
            historial, ajustes, lista, CatalogIndexRepository(dao, RecientesDelCatalogo(dao), historial, copias, context),
            BackgroundSyncManager(
                upstream, dao, EpgRepository(dao, EpgXmltvParser(), upstream), ajustes, clasificacion, RecientesDelCatalogo(dao), guia,
                SeriesConNovedades(context, upstream, dao, historial, lista), context, historial, lista, copias,
            ),
            clasificacion, PinLockManager(pins), ImageCacheManager(context, ajustes),
            AvisosRepository(context, AvisosNetworkModule.provideAvisosApiService(nadie), store, gson,
                MantenimientosRepository(context, gson), EventQueue(context, gson), identidad),
            TopDelCatalogo(TopPorElPanel(TopNetworkModule.provideTopApiService(nadie), store, RutasDelPanel(context, store))),
        )
    }

    private fun esperar(hasta: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (hasta()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun aLongRowEndsInVerTodosAndMenuOpensTheCoverMenu() {
        runBlocking {
            dao.insertVodBulk((1..25).map { id ->
                VodCacheEntity(id, "Película $id", null, null, "1", "mp4", "Drama", "Sinopsis $id", null, null, "2020-01-01", null,
                    null, null, null, null, null, added = id * 1000L, seccion = "GENEROS", generosClas = "|Drama|")
            })
        }
        val vm = modelo()
        val verTodos = mutableListOf<List<String>>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            CatalogScreen("vod", { _, _, _ -> }, { _, _ -> }, {}, { _, _, _ -> }, vm, { f, p, fila, t -> verTodos += listOf(f, p, fila, t) })
        }
        esperar { !vm.uiState.value.loading && vm.enLaCasilla()?.second != null }
        compose.onRoot().performKeyInput { pressKey(Key.DirectionDown) }
        // Twenty titles show; the tile after them opens the whole row.
        repeat(20) { compose.onRoot().performKeyInput { pressKey(Key.DirectionRight) } }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Ver todos", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        compose.waitForIdle()
        val fila = vm.enLaCasilla()!!.first
        assertEquals(listOf(listOf("vod", Pestana.TODO.name, fila.key, fila.title)), verTodos)
        // Menu on a cover opens its menu; «Guardar en Ver después» saves it.
        compose.onRoot().performKeyInput { pressKey(Key.DirectionLeft) }
        val enfocada = vm.enLaCasilla()!!.second!!
        compose.onRoot().performKeyInput { pressKey(Key.Menu) }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Guardar en Ver después").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Guardar en Ver después").performClick()
        val lista = UserDataDatabaseModule.provideContinueListDao(usuario)
        esperar { runBlocking { lista.getSavedIds(enfocada.contentType) }.contains(enfocada.id.toString()) }
    }
}
