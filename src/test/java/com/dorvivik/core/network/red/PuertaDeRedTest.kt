package com.dorvivik.core.network.red

import android.app.Application
import com.dorvivik.core.network.central.CentralError
import com.dorvivik.core.network.central.CentralErrorException
import com.dorvivik.core.network.central.CentralNetworkModule
import com.dorvivik.core.network.central.CentralRepository
import com.dorvivik.core.network.health.ComprobacionPorElPanel
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tunnel.NoEncryptedConnectionException

/** The network gate: with the tunnel down only the activation window's routes go out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PuertaDeRedTest {
    @After fun restaurar() = CuentaDePrueba.restaurar()


    @Before fun activada() {
        CuentaDePrueba.activada()
    }

    @Test fun thePanelAnswersOnlyThroughTheTunnel() = runBlocking {
        val comprobacion = ComprobacionPorElPanel(CuentaDePrueba.store)
        CuentaDePrueba.tunelArriba(false)
        assertFalse(comprobacion.panelResponde())
        assertFalse(comprobacion.saludoReciente())
        CuentaDePrueba.tunelArriba()
        assertTrue(comprobacion.panelResponde())
        assertTrue(comprobacion.saludoReciente())
    }

    @Test fun withoutTheTunnelTheCodeCheckStillReachesCentralButNothingElseLeaves() = runBlocking {
        CuentaDePrueba.tunelArriba(false)
        val conPuerta = clienteConPuerta()
        val central = CentralRepository(
            CentralNetworkModule.provideCentralApiService(CentralNetworkModule.provideCentralRetrofit(conPuerta, Gson())),
            Gson(), dagger.Lazy { CuentaDePrueba.store },
        )
        // The licence server's own refusal arrives: the request went out through the activation window.
        assertEquals(CentralError.NotFound, (central.validateCode("ABCD-2345").exceptionOrNull() as CentralErrorException).error)
        // The window lets only the activation routes out, and only to its host.
        val config = Request.Builder().url(CuentaDePrueba.panel.baseUrl + "/clients/me/config").build()
        val cortada = runCatching { conPuerta.newCall(config).execute() }.exceptionOrNull()
        assertTrue(cortada is NoEncryptedConnectionException)
    }
}
