/*
 * Checks how PanelConfigRepository reacts when the in-process panel server changes the activated
 * client's record, and that bad activation and central codes come back as typed errors. Before
 * each test, CuentaDePrueba stores an activated account and reports the tunnel up; after each
 * test, its static state is reset and the catalogue database is closed. The repository uses the
 * app's default OkHttpClient for the panel, central and security services, so every call goes
 * through the bearer interceptor and the health detector. Each sync compares the panel's record
 * against what the app stored.
 */
package com.dorvivik.core.network.panel

import android.app.Application
import app.devicekey.KeyAttestation
import app.devicekey.SignatureReader
import com.dorvivik.core.network.BackgroundSyncManager
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.cache.MarcaDelCatalogo
import com.dorvivik.core.network.central.CentralError
import com.dorvivik.core.network.central.CentralErrorException
import com.dorvivik.core.network.central.CentralNetworkModule
import com.dorvivik.core.network.central.CentralRepository
import com.dorvivik.core.network.panel.PanelConfigRepository.ConfigResult
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.dorvivik.core.network.panel.puerta.PuertaDelPanel
import com.dorvivik.core.network.panel.seguridad.PresentacionAlPanel
import com.dorvivik.core.network.panel.seguridad.RetoDelPanel
import com.dorvivik.core.network.panel.seguridad.SeguridadNetworkModule
import com.dorvivik.core.security.ServiceConfig
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tunnel.TunnelMonitor

/**
 * The rules under the panel's config (self-heal layer 1: a new upstream, a revoked session) and the codes that the
 * licence servers never see, against the stand-ins (the refusals themselves: ActivationFromStartTest; the config
 * sync from the start: NetworkJobsFromStartTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PanelConfigTest {
    private val context get() = CuentaDePrueba.context
    private val store get() = CuentaDePrueba.store
    private val db by lazy { CatalogCacheDatabaseModule.provideDatabase(context) }
    private val cuenta by lazy { AccountInfoRepository(context, Gson()) }

    /**
     * The catalogue-mark and gate providers throw when they are asked for, so any config pass that
     * reaches either of them fails the test instead of going on quietly.
     */
    private val repo by lazy {
        val cliente = CuentaDePrueba.cliente()
        val seguridad = SeguridadNetworkModule.provideSeguridadApiService(SeguridadNetworkModule.provideSeguridadRetrofit(cliente, Gson()))
        // One RutasDelPanel instance is built here and passed to both the challenge and the
        // presentation inside the lazy provider, so both read and record the panel's missing
        // routes in the same place.
        val rutas = RutasDelPanel(context, store)
        PanelConfigRepository(
            context, PanelNetworkModule.providePanelApiService(PanelNetworkModule.providePanelRetrofit(cliente, Gson())),
            CentralNetworkModule.provideCentralApiService(CentralNetworkModule.provideCentralRetrofit(cliente, Gson())),
            store, CuentaDePrueba.sesion, UpstreamRepository(OkHttpClient()), cuenta, CatalogCacheDatabaseModule.provideDao(db), Gson(),
            MarcaDelCatalogo(context, dagger.Lazy<BackgroundSyncManager> { error("the stand-in hands out no catalogue mark") }),
            MantenimientosRepository(context, Gson()),
            dagger.Lazy { PresentacionAlPanel(context, seguridad, store, SignatureReader(context), KeyAttestation, RetoDelPanel(seguridad, store, rutas), rutas) },
            dagger.Lazy<PuertaDelPanel> { error("the key is registered by the gate's own test") },
        )
    }

    /**
     * Kept apart from repo because activation is called directly on the panel service, with no
     * config repository in between.
     */
    private val panelRepo by lazy {
        PanelRepository(PanelNetworkModule.providePanelApiService(PanelNetworkModule.providePanelRetrofit(CuentaDePrueba.cliente(), Gson())), Gson())
    }

    /**
     * The account is stored before the tunnel is reported up, so the first request already has a
     * session token and a panel URL to use.
     */
    @Before fun activada() {
        CuentaDePrueba.activada()
        CuentaDePrueba.tunelArriba()
    }

    @After fun restaurar() {
        CuentaDePrueba.restaurar()
        db.close()
    }

    /**
     * Editing the JsonObject returned by cliente() changes what the server answers, so the second
     * pass sees port 8081 while the panel fields stay equal. The result is Updated with only
     * upstreamChanged set, and service_config is rewritten with the new port.
     */
    @Test fun aNewUpstreamFromThePanelIsStored() = runBlocking {
        assertEquals(ConfigResult.UpToDate, repo.syncConfig())
        // The panel moves the line to another port: the stored service config follows it.
        CuentaDePrueba.panel.cliente("cliente-de-prueba")!!["upstream"].asJsonObject.addProperty("port", 8081)
        assertEquals(ConfigResult.Updated(panelChanged = false, upstreamChanged = true), repo.syncConfig())
        assertEquals(8081, Gson().fromJson(store.getString("service_config"), ServiceConfig::class.java).upstreamPort)
    }

    /**
     * A single revoked answer gives NeedsReactivation but leaves sessionInvalid false. Only a
     * second revoked pass in a row sets it to true.
     */
    @Test fun oneRevokedAnswerDoesNotExpelAndASecondDoes() = runBlocking {
        repo.syncConfig()
        CuentaDePrueba.panel.cliente("cliente-de-prueba")!!.addProperty("estado", "revoked")
        val revocada = repo.syncConfig()
        assertTrue("$revocada", revocada is ConfigResult.NeedsReactivation)
        assertFalse(repo.sessionInvalid.value)
        repo.syncConfig()
        assertTrue(repo.sessionInvalid.value)
    }

    /**
     * With the tunnel down, only the host override lets the request reach localhost. A code of one
     * space returns InvalidConfig from the panel, and "abcd" returns InvalidFormat from central,
     * both as failed Results.
     */
    @Test fun aBlankOrMalformedCodeIsRefusedBeforeItLeaves() = runBlocking {
        val panel = CuentaDePrueba.panel.baseUrl
        // Before activation there is no tunnel: the activation screen opens the window to the panel's host.
        CuentaDePrueba.tunelArriba(false)
        TunnelMonitor.extendHostOverride(2, "localhost")
        val blank = panelRepo.activate("$panel/activate", " ").exceptionOrNull() as PanelErrorException
        assertEquals(PanelError.InvalidConfig, blank.error)
        val central = CentralRepository(
            CentralNetworkModule.provideCentralApiService(CentralNetworkModule.provideCentralRetrofit(CuentaDePrueba.cliente(), Gson())),
            Gson(), dagger.Lazy { CuentaDePrueba.store },
        )
        assertEquals(CentralError.InvalidFormat, (central.validateCode("abcd").exceptionOrNull() as CentralErrorException).error)
    }
}
