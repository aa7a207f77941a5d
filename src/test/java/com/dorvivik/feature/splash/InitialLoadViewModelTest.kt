/*
 * Drives InitialLoadViewModel's preload against a real Room catalogue cache and user-data
 * database, the test account's panel and line servers, and TunelDePrueba as the VPN repository.
 * The fields build one BackgroundSyncManager whose parts share the same dao, upstream repository
 * and context. viewModel() hands that same manager to both the panel config repository and the
 * view model. Each test prepares the account, starts the preload, polls the exposed state with
 * esperar, and then checks both the reported failure and that the catalogue cache was left empty.
 */
package com.dorvivik.feature.splash

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import app.backoff.ThrottleConfig
import app.catalog.sync.CatalogSyncLambda
import app.classification.SyncManager
import app.dranebex.DraneBexRequest
import app.dranebex.EpgGuideStore
import app.layout.ActivationResult
import app.settings2.UserSettingsRepository
import app.vpn3.CausaTunel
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
import com.dorvivik.core.network.panel.broadcasts.BroadcastsNetworkModule
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.RutasDelPanel
import com.dorvivik.core.network.panel.linea.LineaNetworkModule
import com.dorvivik.core.network.panel.linea.LineaPorElPanel
import com.dorvivik.core.network.tmdb.FuenteDeTmdb
import com.dorvivik.core.network.tmdb.TmdbService
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import reset.AccountResetter
import stubs.LineServer
import vpn.VpnState

/** The initial load against the panel and line stand-ins: tunnel gate, panel config, catalogue comparison. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InitialLoadViewModelTest {
    private val context = CuentaDePrueba.context
    private val gson = Gson()
    private val db = CatalogCacheDatabaseModule.provideDatabase(context)
    private val dao = CatalogCacheDatabaseModule.provideDao(db)
    private val usuario = UserDataDatabaseModule.provideUserDataDatabase(context)
    /**
     * getValue throws if the account has no "line" server, and the cast fails if that server is
     * not a LineServer; its port is written into the account by activada.
     */
    private val linea = CuentaDePrueba.servidores.getValue("line").server as LineServer
    private val upstream = UpstreamRepository(OkHttpClient())
    /**
     * The EPG repository shares the dao and upstream with the sync manager, so both read and write
     * one cache.
     */
    private val epg = EpgRepository(dao, EpgXmltvParser(), upstream)
    /**
     * The EpgGuideStore object preloads nothing and only returns how many sites it was asked for.
     * The watch-history and continue-list DAOs are taken twice from the same usuario database.
     */
    private val sincronizacion = BackgroundSyncManager(
        upstream, dao, epg, UserSettingsRepository(context), ClasificacionDelCatalogo(dao, context), RecientesDelCatalogo(dao),
        object : EpgGuideStore { override suspend fun precargar(sitios: List<DraneBexRequest>) = sitios.size },
        SeriesConNovedades(context, upstream, dao, UserDataDatabaseModule.provideWatchHistoryDao(usuario),
            UserDataDatabaseModule.provideContinueListDao(usuario)),
        context, UserDataDatabaseModule.provideWatchHistoryDao(usuario), UserDataDatabaseModule.provideContinueListDao(usuario),
        MemoriaDeCopias(context, gson),
    )

    /**
     * Static state outlives the test instance. The API throttle is cleared with Long.MAX_VALUE as
     * its argument and SyncManager.cancelled is put back to false, so a throttle or cancel left by
     * one test does not carry into the next.
     */
    @After fun cerrar() {
        db.close()
        usuario.close()
        CuentaDePrueba.restaurar()
        ThrottleConfig.apiThrottle.clearExpired(Long.MAX_VALUE)
        SyncManager.cancelled = false
    }

    /** An activated account whose line is the line stand-in, with [ajustes] on the panel's client. */
    private fun activada(ajustes: JsonObject.() -> Unit = {}) = CuentaDePrueba.activada {
        // Points the activated account's upstream port at the line server. ajustes runs after
        // this, so a test can add or override properties on the same client object.
        getAsJsonObject("upstream").addProperty("port", linea.port)
        ajustes()
    }

    /**
     * Each call builds a fresh view model. One broadcasts Retrofit, on the account's client,
     * serves both the TMDB source and the line API; the AccountResetter does nothing, and the
     * saved state starts with alIniciar set to true.
     */
    private fun viewModel(tunel: TunelDePrueba): InitialLoadViewModel {
        val retrofit = BroadcastsNetworkModule.provideBroadcastsRetrofit(CuentaDePrueba.cliente(), gson)
        return InitialLoadViewModel(
            upstream, dao, epg, TmdbService(FuenteDeTmdb(context, CuentaDePrueba.store, retrofit)), CuentaDePrueba.store, gson,
            configDelPanel(dao) { sincronizacion }, object : AccountResetter { override suspend fun resetAccount() {} }, tunel, context,
            LineaPorElPanel(LineaNetworkModule.provideLineaApiService(retrofit), CuentaDePrueba.store, RutasDelPanel(context, CuentaDePrueba.store)),
            CuentaDePrueba.sesion, sincronizacion, SavedStateHandle(mapOf("alIniciar" to true)),
        )
    }

    /**
     * Polls every 50 ms, 20 times per second, so esperar(20) allows 400 polls, about 20 s plus the
     * time spent in hasta. It returns on the first true and throws AssertionError when the polls
     * run out; with zero or fewer seconds it throws at once.
     */
    private fun esperar(segundos: Int, hasta: () -> Boolean) {
        repeat(segundos * 20) {
            if (hasta()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun aTunnelWithoutConfigClosesTheLoadAfterOneAttempt() {
        activada()
        val tunel = TunelDePrueba(VpnState.ConfigMissing)
        val vm = viewModel(tunel)
        vm.startPreload()
        esperar(20) { vm.state.value.fallo != null }
        val estado = vm.state.value
        assertEquals(ActivationResult.SIN_CONEXION_SEGURA, estado.fallo)
        assertEquals(CausaTunel.SIN_CONFIGURACION, estado.causa)
        assertTrue(estado.sinTunel)
        // Exactly one connect request, with origin "carga": when the config is missing, the load
        // does not ask the tunnel again.
        assertEquals(listOf("carga"), tunel.conexiones)
        // No live categories were written, so the load stopped before any catalogue sync.
        assertEquals(0, runBlocking { dao.getLiveCategoryCount() })
    }

    @Test
    fun aPendingClientOnThePanelAsksForReactivation() {
        activada { addProperty("estado", "pending") }
        CuentaDePrueba.tunelArriba()
        // The tunnel reports Connected so the gate passes, and the failure can only come from the
        // pending client on the panel.
        val vm = viewModel(TunelDePrueba(VpnState.Connected))
        vm.startPreload()
        esperar(30) { vm.state.value.fallo != null }
        assertEquals(ActivationResult.HAY_QUE_ACTIVAR, vm.state.value.fallo)
        assertTrue(vm.state.value.hayQueReactivar)
        assertEquals(0, runBlocking { dao.getLiveCategoryCount() })
    }

    @Test
    fun aCancelledLoadStopsInTheTmdbPassInsteadOfGoingOnToReady() {
        val vm = viewModel(TunelDePrueba(VpnState.Connected))
        var siguio = false
        runBlocking {
            // Inside launch, cancel() acts on the launched job itself. A child cancelled this way
            // does not fail runBlocking, so the block returns normally.
            launch {
                // A retry cancels the running load; past the TMDB pass it would mark the start ready.
                cancel()
                // sync() starts with its job already cancelled; once it reaches a cancellation
                // check it throws CancellationException, and the next line never runs.
                CatalogSyncLambda(vm).sync()
                siguio = true
            }
        }
        assertFalse(siguio)
    }
}
