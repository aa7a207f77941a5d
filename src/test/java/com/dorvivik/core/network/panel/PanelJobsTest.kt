package com.dorvivik.core.network.panel

import android.app.Application
import com.dorvivik.core.network.BackgroundSyncManager
import com.dorvivik.core.network.cache.MarcaDelCatalogo
import com.dorvivik.core.network.panel.broadcasts.BroadcastRepository
import com.dorvivik.core.network.panel.broadcasts.BroadcastsNetworkModule
import com.dorvivik.core.network.panel.devices.DispositivoDesvinculado
import com.dorvivik.core.network.panel.linea.LineaNetworkModule
import com.dorvivik.core.network.panel.linea.LineaPorElPanel
import com.dorvivik.core.network.panel.linea.LineaSegunElPanel
import com.dorvivik.core.network.panel.marca.MarcaBlancaDelPanel
import com.dorvivik.core.network.panel.marca.MarcaBlancaNetworkModule
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.dorvivik.core.network.panel.top.TopDelCatalogo
import com.dorvivik.core.network.panel.top.TopNetworkModule
import com.dorvivik.core.network.panel.top.TopPorElPanel
import com.dorvivik.core.network.panel.vpnpool.VpnPoolNetworkModule
import com.dorvivik.core.network.panel.vpnpool.VpnPoolRepository
import app.devicekey.SecureStore
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The panel's account jobs, through the app's repositories against the panel stand-in, behind activation. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PanelJobsTest {
    @After fun restaurar() = CuentaDePrueba.restaurar()

    private val context get() = CuentaDePrueba.context
    private val store by lazy { CuentaDePrueba.store }
    private val retrofit by lazy { BroadcastsNetworkModule.provideBroadcastsRetrofit(CuentaDePrueba.cliente(), Gson()) }
    private val rutas by lazy { RutasDelPanel(context, store) }

    @Before fun activada() {
        CuentaDePrueba.activada()
        CuentaDePrueba.tunelArriba()
    }

    @Test fun lineStateComesFromTheAccount() = runBlocking {
        val linea = LineaPorElPanel(LineaNetworkModule.provideLineaApiService(retrofit), store, rutas).consultar()
        assertEquals(LineaSegunElPanel.Estado.ACTIVA, linea.estado)
        assertEquals(2, linea.conexionesMaximas)
    }

    @Test fun anExpiredAccountReadsAsAnExpiredLine() = runBlocking {
        CuentaDePrueba.activada { add("expiry", com.google.gson.JsonParser.parseString("""{"mode":"date","at":"2020-01-01T00:00:00Z"}""")) }
        val linea = LineaPorElPanel(LineaNetworkModule.provideLineaApiService(retrofit), store, rutas).consultar()
        assertEquals(LineaSegunElPanel.Estado.CADUCADA, linea.estado)
    }

    @Test fun topIsAskedOnceAndKeepsTheCatalogueIds() = runBlocking {
        val top = TopDelCatalogo(TopPorElPanel(TopNetworkModule.provideTopApiService(retrofit), store, rutas))
        top.pedirUnaVez()
        assertEquals(listOf(1002, 1001), top.top.value?.cine)
        assertEquals(listOf(5001), top.top.value?.series)
    }

    @Test fun whiteLabelBrandIsDownloadedAndPainted() = runBlocking {
        val marca = MarcaBlancaDelPanel(context, MarcaBlancaNetworkModule.provideMarcaBlancaApiService(retrofit), store, rutas)
        assertTrue(marca.refrescar())
        val guardada = marca.guardada.value
        assertEquals("Prueba TV", guardada?.nombre)
        val logo = marca.ficheroQueSePinta(guardada, "logo")!!
        assertEquals(0x89.toByte(), logo.readBytes()[0])
    }

    @Test fun aPanelWithoutTheBrandRouteIsNotAskedAgainForADay() = runBlocking {
        CuentaDePrueba.activada { remove("marca") }
        val marca = MarcaBlancaDelPanel(context, MarcaBlancaNetworkModule.provideMarcaBlancaApiService(retrofit), store, rutas)
        assertTrue(marca.refrescar())
        assertTrue(rutas.falta(RutasDelPanel.Ruta.MARCA, CuentaDePrueba.panel.baseUrl))
        assertEquals(null, marca.guardada.value)
    }

    @Test fun vpnNodesAreSavedAndAnUnknownDeviceIsMarkedUnlinked() = runBlocking {
        val pool = VpnPoolRepository(context, VpnPoolNetworkModule.provideVpnEndpointsApiService(
            VpnPoolNetworkModule.provideVpnPoolRetrofit(CuentaDePrueba.cliente(), Gson())), store, Gson())
        assertTrue(pool.refresh())
        assertEquals("127.0.0.1:51820", pool.currentTarget()?.endpoint)
        assertEquals("127.0.0.1:51821", pool.advanceToNext()?.endpoint)

        CuentaDePrueba.activada { add("aparatos", com.google.gson.JsonArray()) }
        assertFalse(pool.refresh())
        assertTrue(DispositivoDesvinculado.confirmado.value)
        assertEquals(2, pool.cachedList().size)
    }

    @Test fun broadcastsComeWithTheMaintenanceWindowsAndADismissedOneStaysHidden() = runBlocking {
        val inicio = java.time.Instant.now().plusSeconds(3_600)
        CuentaDePrueba.panel.ponerMantenimientos(com.google.gson.JsonParser.parseString(
            """[{"id":"m1","alcance":"todo","inicio":"$inicio","fin":"${inicio.plusSeconds(3_600)}","mensaje":"Obras","bloqueaAvisos":false}]""").asJsonArray)
        val mantenimientos = MantenimientosRepository(context, Gson())
        val repo = BroadcastRepository(context, BroadcastsNetworkModule.provideBroadcastApiService(retrofit), store, Gson(),
            MarcaDelCatalogo(context, dagger.Lazy<BackgroundSyncManager> { error("the stand-in hands out no catalogue mark") }), mantenimientos)
        // The panel's expired broadcast is not kept.
        assertEquals(listOf("bienvenida"), repo.fetchNow().getOrThrow().map { it.id })
        assertEquals(listOf("m1"), mantenimientos.lista.value.map { it.id })
        repo.markDismissed("bienvenida")
        repo.fetchNow()
        assertEquals(emptyList<String>(), repo.observe().first().map { it.id })
    }
}
