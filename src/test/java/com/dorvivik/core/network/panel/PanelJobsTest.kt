/*
 * Tests, one per job, the panel account jobs the app runs through its repositories against the
 * in-process panel server, after activation. Before each test, a client is activated, its
 * JsonObject is kept in cliente, and the tunnel is reported up. After each test, the shared static
 * state is reset. The line, brand, top, broadcast, renewal and notice services share the
 * broadcasts module's Retrofit over the app's default client. Many tests check their result by
 * reading what the server wrote into cliente, so that object must be the same one handed to the
 * server.
 */
package com.dorvivik.core.network.panel

import android.app.Application
import app.devicekey.KeyAttestation
import app.devicekey.SecureStore
import app.devicekey.SignatureReader
import app.diagnostics.DiagnosticResult
import app.diagnostics.Measurements
import app.telemetry.EventQueue
import com.dorvivik.core.network.BackgroundSyncManager
import com.dorvivik.core.network.cache.MarcaDelCatalogo
import com.dorvivik.core.network.health.ComprobacionPorElPanel
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.avisos.AvisosNetworkModule
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.avisos.MotivoDeAviso
import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso
import com.dorvivik.core.network.panel.avisos.ResultadoDelAviso
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import com.dorvivik.core.network.panel.broadcasts.BroadcastRepository
import com.dorvivik.core.network.panel.broadcasts.BroadcastsNetworkModule
import com.dorvivik.core.network.panel.devices.DevicesNetworkModule
import com.dorvivik.core.network.panel.devices.DevicesRepository
import com.dorvivik.core.network.panel.devices.DispositivoDesvinculado
import com.dorvivik.core.network.panel.devices.PairingError
import com.dorvivik.core.network.panel.devices.PairingResult
import com.dorvivik.core.network.panel.diagnostico.DiagnosticoAlPanel
import com.dorvivik.core.network.panel.diagnostico.DiagnosticoNetworkModule
import com.dorvivik.core.network.panel.linea.LineaNetworkModule
import com.dorvivik.core.network.panel.linea.LineaPorElPanel
import com.dorvivik.core.network.panel.linea.LineaSegunElPanel
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.dorvivik.core.network.panel.marca.MarcaBlancaDelPanel
import com.dorvivik.core.network.panel.marca.MarcaBlancaNetworkModule
import com.dorvivik.core.network.panel.renovacion.RenovacionNetworkModule
import com.dorvivik.core.network.panel.renovacion.RenovacionRepository
import com.dorvivik.core.network.panel.seguridad.PresentacionAlPanel
import com.dorvivik.core.network.panel.seguridad.RetoDelPanel
import com.dorvivik.core.network.panel.seguridad.SeguridadNetworkModule
import com.dorvivik.core.network.panel.top.TopDelCatalogo
import com.dorvivik.core.network.panel.top.TopNetworkModule
import com.dorvivik.core.network.panel.top.TopPorElPanel
import com.dorvivik.core.network.panel.vpnpool.VpnPoolNetworkModule
import com.dorvivik.core.network.panel.vpnpool.VpnPoolRepository
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import membership.renewal.RenewalResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The panel's account jobs (line, brand route, VPN nodes, broadcasts, health, pairing codes, renewal, notices, security,
 * diagnostics), through the app's repositories against the panel stand-in, behind activation.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PanelJobsTest {
    /**
     * Resets the tunnel, the unlinked mark, the maintenance windows, the top delay and the central
     * host, because they live in static objects and would otherwise leak into the next test.
     */
    @After fun restaurar() = CuentaDePrueba.restaurar()

    private val context get() = CuentaDePrueba.context
    private val store by lazy { CuentaDePrueba.store }
    /**
     * Built once per test instance; each service interface gets its own proxy from it.
     */
    private val retrofit by lazy { BroadcastsNetworkModule.provideBroadcastsRetrofit(CuentaDePrueba.cliente(), Gson()) }
    private val rutas by lazy { RutasDelPanel(context, store) }
    /**
     * The server writes renovacion, avisosEnviados and diagnosticos into this object. A test that
     * calls activada again replaces the server's record, and the new record is not this one.
     */
    private lateinit var cliente: JsonObject

    @Before fun activada() {
        cliente = CuentaDePrueba.activada()
        CuentaDePrueba.tunelArriba()
    }

    /**
     * A panel URL made only of a space counts as no panel, so the probe reports false.
     */
    @Test fun noPanelIsNoAnswerToTheHealthProbe() = runBlocking {
        store.putString("active_panel_url", " ")
        assertFalse(ComprobacionPorElPanel(store).panelResponde())
    }

    /**
     * The client is activated again with an expiry in the past, and the line query then reports
     * its state as CADUCADA.
     */
    @Test fun anExpiredAccountReadsAsAnExpiredLine() = runBlocking {
        CuentaDePrueba.activada { add("expiry", com.google.gson.JsonParser.parseString("""{"mode":"date","at":"2020-01-01T00:00:00Z"}""")) }
        val linea = LineaPorElPanel(LineaNetworkModule.provideLineaApiService(retrofit), store, rutas).consultar()
        assertEquals(LineaSegunElPanel.Estado.CADUCADA, linea.estado)
    }

    /**
     * Without marca, refrescar still returns true. The brand route is recorded as missing for this
     * panel's base URL, and nothing is saved.
     */
    @Test fun aPanelWithoutTheBrandRouteIsNotAskedAgainForADay() = runBlocking {
        CuentaDePrueba.activada { remove("marca") }
        val marca = MarcaBlancaDelPanel(context, MarcaBlancaNetworkModule.provideMarcaBlancaApiService(retrofit), store, rutas)
        assertTrue(marca.refrescar())
        assertTrue(rutas.falta(RutasDelPanel.Ruta.MARCA, CuentaDePrueba.panel.baseUrl))
        assertEquals(null, marca.guardada.value)
    }

    /**
     * The first refresh caches the server's 2 nodes. After the device list is emptied, the refresh
     * fails and confirms the device as unlinked, but the cached list still holds those 2 nodes.
     */
    @Test fun anUnknownDeviceIsMarkedUnlinkedAndTheSavedNodesStay() = runBlocking {
        val pool = VpnPoolRepository(context, VpnPoolNetworkModule.provideVpnEndpointsApiService(
            VpnPoolNetworkModule.provideVpnPoolRetrofit(CuentaDePrueba.cliente(), Gson())), store, Gson())
        assertTrue(pool.refresh())
        CuentaDePrueba.activada { add("aparatos", com.google.gson.JsonArray()) }
        assertFalse(pool.refresh())
        assertTrue(DispositivoDesvinculado.confirmado.value)
        assertEquals(2, pool.cachedList().size)
    }

    /**
     * Only "bienvenida" survives the first fetch. Once it is dismissed, the next fetch does not
     * bring it back into the observed list.
     */
    @Test fun anExpiredBroadcastIsNotKeptAndADismissedOneStaysHidden() = runBlocking {
        val repo = BroadcastRepository(context, BroadcastsNetworkModule.provideBroadcastApiService(retrofit), store, Gson(),
            MarcaDelCatalogo(context, dagger.Lazy<BackgroundSyncManager> { error("the stand-in hands out no catalogue mark") }), MantenimientosRepository(context, Gson()))
        // The panel's expired broadcast is not kept.
        assertEquals(listOf("bienvenida"), repo.fetchNow().getOrThrow().map { it.id })
        repo.markDismissed("bienvenida")
        repo.fetchNow()
        assertEquals(emptyList<String>(), repo.observe().first().map { it.id })
    }

    /** Up to 5 s of real time (Robolectric's clock, which System.currentTimeMillis reads here, may jump or stand). */
    private fun esperar(condicion: () -> Boolean) {
        // 100 tries with 50 ms of sleep each gives about 5 s. The last assert reports the failure
        // if the condition never held.
        repeat(100) { if (condicion()) return; Thread.sleep(50) }
        assertTrue(condicion())
    }

    /**
     * The first request is cancelled after 500 ms while the server holds it for 2000 ms. The
     * second call, with no delay, still reaches the panel and fills top, so a cancelled request
     * does not count as done.
     */
    @Test fun aTopRequestCutShortByItsWaitIsAskedAgainByTheNextCall() = runBlocking {
        // The catalogue gives up on a slow top; its next load asks the panel again.
        CuentaDePrueba.panel.topTardaMs = 2000
        val top = TopDelCatalogo(TopPorElPanel(TopNetworkModule.provideTopApiService(retrofit), store, rutas))
        withTimeoutOrNull(500) { top.pedirUnaVez() }
        CuentaDePrueba.panel.topTardaMs = 0
        top.pedirUnaVez()
        assertTrue(top.top.value != null)
    }

    /**
     * Each call asks the server for a code. The second reply names the code it replaced, and the
     * third is refused as Bloqueado with a positive wait in seconds.
     */
    @Test fun aSecondPairingCodeReplacesTheFirstAndAThirdInTheHourIsLocked() = runBlocking {
        val repo = DevicesRepository(DevicesNetworkModule.provideDevicesApiService(
            DevicesNetworkModule.provideDevicesRetrofit(CuentaDePrueba.cliente(), Gson())), store, Gson(), CuentaDePrueba.identidad, CuentaDePrueba.sesion)
        assertTrue(repo.issuePairingCode() is PairingResult.Ok)
        val segundo = repo.issuePairingCode() as PairingResult.Ok
        assertTrue(segundo.value.replacedCode != null)
        // Two unused codes in the hour: the panel locks code generation, with its wait.
        val bloqueado = (repo.issuePairingCode() as PairingResult.Failed).error as PairingError.Bloqueado
        assertTrue(bloqueado.segundos > 0)
    }

    /**
     * The expiry is 10 × 86,400 s ahead. The wait accepts 9 or 10 days, so it passes whether the
     * count rounds up or down. With the tunnel down, the request is kept as RENOVAR_PEDIDA and
     * does not reach the server. Once the tunnel is back up, it shows up in the client's record
     * with state "pedida".
     */
    @Test fun renewalIsAskedOnceAndAQueuedRequestLeavesWhenTheTunnelComesBack() = runBlocking {
        val vence = java.time.Instant.now().plusSeconds(10 * 86_400).toString()
        cliente.add("expiry", Gson().toJsonTree(mapOf("mode" to "date", "at" to vence)))
        CuentaDePrueba.tunelArriba(false)
        val accountInfo = AccountInfoRepository(context, Gson())
        accountInfo.persistFromConfig(vence, 2, "date", vence)
        val repo = RenovacionRepository(context, RenovacionNetworkModule.provideRenovacionApiService(retrofit), store, Gson(), accountInfo)
        esperar { repo.estado.value.dias in 9..10 }
        repo.pedirRenovacion()
        assertEquals(RenewalResponse.RENOVAR_PEDIDA, repo.estado.value.memoria.response)
        assertTrue(cliente["renovacion"] == null)

        CuentaDePrueba.tunelArriba()
        esperar { cliente["renovacion"]?.asJsonObject?.get("estado")?.asString == "pedida" }
    }

    /**
     * The second send of the same film and reason is refused. A different film sent with the
     * tunnel down goes into the queue. Once the tunnel is back up, it is delivered, giving 2
     * records on the server, and the queue empties.
     */
    @Test fun aNoticeIsSentOrQueuedAndARepeatIsRefused() = runBlocking {
        val repo = AvisosRepository(context, AvisosNetworkModule.provideAvisosApiService(retrofit), store, Gson(),
            MantenimientosRepository(context, Gson()), EventQueue(context, Gson()), CuentaDePrueba.identidad)
        val faro = ObjetivoDeAviso(TipoDeAviso.PELICULA, "910001", "El faro del norte")
        val noCarga = MotivoDeAviso("no_carga", "No carga")
        assertTrue(repo.enviar(faro, noCarga) is ResultadoDelAviso.Enviado)
        assertTrue(repo.enviar(faro, noCarga) is ResultadoDelAviso.Rechazado)

        CuentaDePrueba.tunelArriba(false)
        val ruta = ObjetivoDeAviso(TipoDeAviso.PELICULA, "910002", "Ruta de sal")
        assertTrue(repo.enviar(ruta, noCarga) is ResultadoDelAviso.EnCola)
        assertEquals(1, repo.colaParaLaPuerta(5).size)
        CuentaDePrueba.tunelArriba()
        esperar { cliente.getAsJsonArray("avisosEnviados").size() == 2 }
        esperar { runBlocking { repo.colaParaLaPuerta(5).isEmpty() } }
    }

    /**
     * The window began 60 s ago and ends in 3,600 s, and bloqueaAvisos is set, so the server
     * refuses the notice and it is queued. After anotar, the block reported for films is exactly
     * the window's end.
     */
    @Test fun aMaintenanceThatBlocksNoticesHoldsThemBackUntilItsEnd() = runBlocking {
        val fin = java.time.Instant.now().plusSeconds(3_600).toString()
        val ventana = """[{"id":"m1","alcance":"peliculas","inicio":"${java.time.Instant.now().minusSeconds(60)}","fin":"$fin","mensaje":"Obras","bloqueaAvisos":true}]"""
        CuentaDePrueba.panel.ponerMantenimientos(com.google.gson.JsonParser.parseString(ventana).asJsonArray)
        val mantenimientos = MantenimientosRepository(context, Gson())
        val repo = AvisosRepository(context, AvisosNetworkModule.provideAvisosApiService(retrofit), store, Gson(),
            mantenimientos, EventQueue(context, Gson()), CuentaDePrueba.identidad)
        // The panel answers 409 "mantenimiento": the notice waits in the queue.
        assertTrue(repo.enviar(ObjetivoDeAviso(TipoDeAviso.PELICULA, "910003", "La noche del cometa"), MotivoDeAviso("no_carga", "No carga")) is ResultadoDelAviso.EnCola)
        assertEquals(1, repo.colaParaLaPuerta(5).size)
        // Once the window is known (config and broadcasts hand it on), the app tells until when notices wait.
        mantenimientos.anotar(Gson().fromJson(ventana, Array<com.dorvivik.core.network.panel.mantenimiento.MantenimientoDto>::class.java).toList())
        assertEquals(java.time.Instant.parse(fin), repo.bloqueoPorMantenimiento(TipoDeAviso.PELICULA, null))
    }

    /**
     * The first presentation is sent, and a second one for the config reason is not sent again.
     * Its marks include "sin_atestacion".
     */
    @Test fun securityPresentationIsAnsweredWithTheMarksOfThisDevice() = runBlocking {
        val rutas = RutasDelPanel(context, store)
        val api = SeguridadNetworkModule.provideSeguridadApiService(SeguridadNetworkModule.provideSeguridadRetrofit(CuentaDePrueba.cliente(), Gson()))
        val presentacion = PresentacionAlPanel(context, api, store, SignatureReader(context), KeyAttestation, RetoDelPanel(api, store, rutas), rutas)
        val r = presentacion.enviar("arranque")
        assertTrue(r.enviada)
        // The accepted presentation counts for this start: the config's pass doesn't send it again.
        assertFalse(presentacion.enviar(PresentacionAlPanel.MOTIVO_CONFIG).enviada)
        assertTrue("sin_atestacion" in r.marcas)
    }

    /**
     * The run spans 30,000 ms. The speed of 42.37 arrives on the server as 42.4, so the report
     * rounds it to one decimal. The reference is passed through unchanged.
     */
    @Test fun aFinishedDiagnosticIsReportedToThePanel() = runBlocking {
        val alPanel = DiagnosticoAlPanel(context, DiagnosticoNetworkModule.provideDiagnosticoApiService(retrofit), store, RutasDelPanel(context, store), Gson())
        val fin = System.currentTimeMillis()
        alPanel.enviar(DiagnosticResult("7K2M-Q4PX", fin - 30_000, fin, false, Measurements(node = "Nodo Centro", meter = true, speedMbps = 42.37)))
        val recibido = cliente.getAsJsonArray("diagnosticos")[0].asJsonObject
        assertEquals("7K2M-Q4PX", recibido["referencia"].asString)
        assertEquals(42.4, recibido["conexion"].asJsonObject["velocidadMbps"].asDouble, 0.0)
        assertTrue(alPanel.recibidos.value.isNotEmpty())
    }
}
