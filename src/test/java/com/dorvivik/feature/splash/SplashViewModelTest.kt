/*
 * Checks how SplashViewModel chooses the first screen from the stored code, service config and
 * cached catalogue, and how its leer helper retries reads. The view model gets a TunelDePrueba
 * that stays Disconnected, the real catalogue dao and the account's store. destino() clears the
 * last destination, asks for a new one and pumps the main looper until one appears. The first test
 * builds up stored state step by step, so each assertion depends on what the earlier lines wrote.
 */
package com.dorvivik.feature.splash

import android.app.Application
import android.os.Looper
import app.catalog.sync.AparatoResult
import app.catalog.sync.DestinoSplash
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.cache.LiveCategoryEntity
import com.dorvivik.core.network.cache.SeriesCategoryEntity
import com.dorvivik.core.network.cache.VodCategoryEntity
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import vpn.VpnState

/** The splash's choice of the first screen from what the device has stored. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashViewModelTest {
    private val context = CuentaDePrueba.context
    private val db = CatalogCacheDatabaseModule.provideDatabase(context)
    private val dao = CatalogCacheDatabaseModule.provideDao(db)
    private val store = CuentaDePrueba.store

    /**
     * Stays Disconnected, and conexiones records each origin that asks it to connect.
     */
    private val tunel = TunelDePrueba(VpnState.Disconnected)

    // The panel's config is warmed only once the tunnel is up, which it never is here.
    private val vm = SplashViewModel(tunel, dao, store, configDelPanel(dao) { error("no catalogue sync in the splash") })

    @After fun cerrar() {
        db.close()
        CuentaDePrueba.restaurar()
    }

    private fun destino(): DestinoSplash {
        // Cleared first so that the previous destination cannot satisfy the wait below.
        vm._destination.value = null
        vm.resolveDestination()
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s, before it
        // gives up.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            vm.destination.value?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no destination")
    }

    @Test
    fun theStoredCodeServiceAndCatalogueChooseTheFirstScreen() {
        assertEquals(DestinoSplash.Activation, destino())
        runBlocking { store.putString("active_code", "") }
        // Once an active_code is stored, an empty store's Activation becomes CompleteActivation.
        assertEquals(DestinoSplash.CompleteActivation, destino())
        runBlocking { store.putString("service_config", " ") }
        // A blank service_config still leaves activation unfinished.
        assertEquals(DestinoSplash.CompleteActivation, destino())
        CuentaDePrueba.activada()
        // Activated but with no cached catalogue, so the splash sends the user to the initial
        // load.
        assertEquals(DestinoSplash.InitialLoad, destino())
        // Two of the three kinds cached is not a catalogue yet.
        runBlocking {
            dao.insertLiveCategories(listOf(LiveCategoryEntity("1", "Noticias")))
            dao.insertVodCategories(listOf(VodCategoryEntity("2", "Cine")))
        }
        assertEquals(DestinoSplash.InitialLoad, destino())
        // While it chooses InitialLoad, the splash never asks the tunnel to connect.
        assertTrue(tunel.conexiones.isEmpty())
        runBlocking { dao.insertSeriesCategories(listOf(SeriesCategoryEntity("3", "Series"))) }
        assertEquals(DestinoSplash.Catalog, destino())
        // Choosing Catalog is what makes the splash request the tunnel, once, with origin
        // "splash".
        assertEquals(listOf("splash"), tunel.conexiones)
    }

    @Test
    fun aReadIsRetriedAndOnlyAnAnswerEndsIt() = runBlocking {
        val notas = AparatoResult()
        var intentos = 0
        // The block throws on every call, so all 3 attempts passed here are used; leer returns
        // null and marks notas failed but not timed out.
        assertNull(vm.leer("codigo", 3, 1_000L, notas) { intentos++; error("disco") })
        assertEquals(3, intentos)
        assertTrue(notas.failed && !notas.timedOut)
        // Each attempt sleeps 1 s against a 50 ms limit, so both attempts time out and leer
        // returns null with timedOut set.
        assertNull(vm.leer("datos", 2, 50L, notas) { kotlinx.coroutines.delay(1_000L); true })
        assertTrue(notas.timedOut)
        intentos = 0
        // A false result counts as an answer: leer returns it after one call instead of retrying.
        assertEquals(false, vm.leer("servicio", 2, 1_000L, AparatoResult()) { intentos++; false })
        assertEquals(1, intentos)
    }
}
