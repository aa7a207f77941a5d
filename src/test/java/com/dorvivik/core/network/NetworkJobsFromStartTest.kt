package com.dorvivik.core.network

import android.view.KeyEvent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.devicekey.SecureStore
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.UserDataMigrator
import com.dorvivik.core.network.cache.WatchHistoryDao
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.top.TopDelCatalogo
import com.dorvivik.core.network.panel.vpnpool.VpnPoolRepository
import com.dorvivik.core.network.telemetry.LogUploadWorker
import com.dorvivik.core.network.workers.WeatherRefreshWorker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.LlaveroDelAparato
import stubs.LogIngestServer

/**
 * The network part's jobs from the start, in one launch: the launcher activity with the graph the application
 * creates and an activated account stored, against the stand-ins of stubs/ (their request logs) and the app's
 * own stores (catalog_cache.db filled by the initial load, the account, the notices, the watch history...).
 */
class NetworkJobsFromStartTest : DesdeElInicio() {
    private val context get() = CuentaDePrueba.context
    private val ingesta get() = CuentaDePrueba.servidores.getValue("logs").server as LogIngestServer
    private val grafo get() = (context as HiltApplication).generatedComponent() as HiltAppComponent

    @Before fun antes() {
        LlaveroDelAparato.instalar()
        System.setProperty("logs.url", ingesta.baseUrl)
    }

    @After fun cerrar() {
        LlaveroDelAparato.quitar()
        System.clearProperty("logs.url")
    }

    private fun existe(texto: String) = ArranqueDePrueba.hay(compose, texto)

    private fun esperar(hecho: () -> Boolean) = ArranqueDePrueba.esperar(compose, 60, pausaMs = 1000, hecho = hecho)

    private fun pulsar(texto: String) = ArranqueDePrueba.pulsar(compose, texto)

    private fun alPanel(peticion: String) = CuentaDePrueba.panel.requests.any { it.startsWith(peticion) }

    private fun aLaLinea(accion: String) = CuentaDePrueba.linea.requests.any { accion in it }

    /** Runs the queued work [trabajo] now (its delay and constraints met) and waits until it has succeeded. */
    private fun correr(trabajo: WorkInfo) {
        WorkManagerTestInitHelper.getTestDriver(context)!!.run { setAllConstraintsMet(trabajo.id); setInitialDelayMet(trabajo.id) }
        esperar { WorkManager.getInstance(context).getWorkInfoById(trabajo.id).get()!!.state == WorkInfo.State.SUCCEEDED }
    }

    @Test fun whatTheStartAndTheHomeFetchAndStoreTheLogUploadTheWeatherTheTopTheWatchHistoryAndTheLogout() {
        val actividad = ArranqueDePrueba.hastaElInicio(compose)
        // The start: the panel's health, its config (the account's expiry kept, the signed gate's device key
        // registered), the security presentation, the notices' config and the devices; the line's lists, guide and
        // short EPG into catalog_cache.db; the series' details completed in the background; the history's
        // migration; the panel's node pool once the tunnel is up.
        ArranqueDePrueba.esperar(compose, 90, pausaMs = 1000) {
            alPanel("GET /clients/me/vpn-endpoints") && aLaLinea("action=get_series_info") && alPanel("POST /clients/me/puerta/llave")
        }
        listOf("GET /healthz", "GET /clients/me/config", "POST /clients/me/seguridad", "GET /clients/me/avisos/config",
            "GET /clients/me/devices").forEach { assertTrue(it, alPanel(it)) }
        listOf("get_live_streams", "get_vod_streams", "get_series&", "/xmltv.php", "get_short_epg").forEach { assertTrue(it, aLaLinea(it)) }
        val catalogo = grafo.catalogCacheDao.get() as CatalogCacheDao
        runBlocking {
            assertEquals(listOf(3, 2, 1), listOf(catalogo.getLiveCategoryCount(), catalogo.getVodCategoryCount(), catalogo.getSeriesCategoryCount()))
            assertEquals(listOf(5, 3, 1), listOf(catalogo.getLiveStreamCount(), catalogo.getVodCount(), catalogo.getSeriesCount()))
            assertTrue(catalogo.getEpgCount() > 0)
        }
        val cuenta = runBlocking { (grafo.accountInfoRepository.get() as AccountInfoRepository).current()!! }
        assertEquals("2030-01-31T00:00:00Z", cuenta.expiryAt)
        assertTrue((grafo.avisosRepository.get() as AvisosRepository).config.value != null)
        assertTrue(UserDataMigrator.yaMigrado(context))
        val nodos = runBlocking { (grafo.vpnPoolRepository.get() as VpnPoolRepository).cachedList() }
        assertEquals(listOf("127.0.0.1:51820", "127.0.0.1:51821"), nodos.map { it.endpoint })

        // The start's one-off log upload, a minute after the first activity, once online.
        correr(WorkManager.getInstance(context).getWorkInfosForUniqueWork(LogUploadWorker.NOMBRE_ARRANQUE).get().single())
        assertTrue(ingesta.received.isNotEmpty())

        // A city chosen in the settings: its weather refresh runs once online, and the home's header shows it.
        tecla(KeyEvent.KEYCODE_MENU)
        pulsar("Ajustes")
        pulsar("Pantalla y buscador")
        esperar { existe("Ciudad del tiempo") }
        pulsar("Cambiar")
        "SEVI".forEach { pulsar(it.toString()) }
        esperar { existe("Sevilla") }
        compose.onAllNodes(hasText("Sevilla", substring = true) and hasClickAction()).onFirst().performClick()
        correr(WorkManager.getInstance(context).getWorkInfosByTag(WeatherRefreshWorker::class.java.name).get().single())
        esperar {
            if (!existe("CONFIGURACIÓN")) return@esperar existe("Sevilla") && existe("5 CANALES")
            compose.runOnUiThread { actividad.onBackPressedDispatcher.onBackPressed() }
            false
        }

        // The films' catalogue asks the panel for its Top once, and keeps its catalogue ids.
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        val top = grafo.topDelCatalogo.get() as TopDelCatalogo
        esperar { top.top.value != null }
        assertEquals(listOf(1002, 1001) to listOf(5001), top.top.value!!.cine to top.top.value!!.series)
        // A film marked as seen from its cover menu goes into user_data.db's watch history.
        esperar { existe("Ruta de sal") }
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_MENU)
        pulsar("Marcar como vista")
        val historial = grafo.watchHistoryDao.get() as WatchHistoryDao
        esperar { runBlocking { historial.getCompletedContentIds("vod") }.isNotEmpty() }
        tecla(KeyEvent.KEYCODE_BACK)

        // Logout from Mi cuenta: the device leaves the panel, every account store (the catalogue, the watch history, the Top...)
        // is wiped, the app is back at activation.
        tecla(KeyEvent.KEYCODE_MENU)
        pulsar("Mi cuenta")
        pulsar("Cerrar sesión")
        pulsar("Cerrar sesión")
        esperar { runBlocking { SecureStore(context).getString("active_panel_url") } == null }
        esperar { runBlocking { catalogo.getVodCount() == 0 && historial.getCompletedContentIds("vod").isEmpty() } }
        esperar { top.top.value == null }
        esperar { existe("ACTIVAR ESTE DISPOSITIVO") && alPanel("DELETE /clients/me/device") }
    }
}
