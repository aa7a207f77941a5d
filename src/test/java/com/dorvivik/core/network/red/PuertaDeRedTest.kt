/*
 * Checks the network gate from two sides. The first side is the panel health check, which must
 * fail with the tunnel down and pass once it is up. The second is the client from CuentaDePrueba,
 * whose calls throw NoEncryptedConnectionException unless the tunnel is up or a host override
 * window lets the route out. Every test starts from an activated account, and @After restores
 * CuentaDePrueba so tunnel state set here is undone before the next test.
 */
package com.dorvivik.core.network.red

import android.app.Application
import com.dorvivik.core.network.health.ComprobacionPorElPanel
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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
import tunnel.TunnelMonitor

/** The network gate: with the tunnel down only the activation window's routes go out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PuertaDeRedTest {
    @After fun restaurar() = CuentaDePrueba.restaurar()


    /**
     * Runs before each test so the shared store holds an activated account, which
     * ComprobacionPorElPanel below is built on.
     */
    @Before fun activada() {
        CuentaDePrueba.activada()
    }

    @Test fun thePanelAnswersOnlyThroughTheTunnel() = runBlocking {
        val comprobacion = ComprobacionPorElPanel(CuentaDePrueba.store)
        // The same object is asked with the tunnel down and then up, so the flip proves both
        // answers follow the tunnel and are not fixed when the check is built.
        CuentaDePrueba.tunelArriba(false)
        assertFalse(comprobacion.panelResponde())
        assertFalse(comprobacion.saludoReciente())
        CuentaDePrueba.tunelArriba()
        assertTrue(comprobacion.panelResponde())
        assertTrue(comprobacion.saludoReciente())
    }

    @Test fun withoutTheTunnelOnlyTheActivationWindowsRoutesLeave() {
        CuentaDePrueba.tunelArriba(false)
        val cliente = CuentaDePrueba.cliente()
        val validar = Request.Builder().url(CuentaDePrueba.central.baseUrl + "validate-code")
            .post("""{"code":"ABCD-2345"}""".toRequestBody("application/json".toMediaType())).build()
        // With no window open, the POST to validate-code fails inside the client with
        // NoEncryptedConnectionException, not with an HTTP status.
        assertTrue(runCatching { cliente.newCall(validar).execute() }.exceptionOrNull() is NoEncryptedConnectionException)
        // The window that the code check opens lets the activation routes out to central: its refusal arrives.
        TunnelMonitor.extendHostOverride(3, null)
        assertEquals(404, cliente.newCall(validar).execute().use { it.code })
        // The panel's config route is not one of the activation routes, so the open window does
        // not let it through and it still throws.
        val config = Request.Builder().url(CuentaDePrueba.panel.baseUrl + "/clients/me/config").build()
        assertTrue(runCatching { cliente.newCall(config).execute() }.exceptionOrNull() is NoEncryptedConnectionException)
    }
}
