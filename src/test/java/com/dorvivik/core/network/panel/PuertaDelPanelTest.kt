/*
 * Tests PuertaDelPanel, which registers the device's key while the tunnel is up and, with the
 * tunnel down, queries the panel for the device state, nodes and account state. Setup order
 * matters: the key holder is installed first, then the account is activated, the panel's public
 * key is stored and the tunnel is reported up. A recording EstadoDeLaCuentaPorLaPuerta appends
 * each callback name to vistos, so a test can check which account changes the gate reported. Each
 * test builds its own gate.
 */
package com.dorvivik.core.network.panel

import android.app.Application
import app.devicekey.KeyAttestation
import app.telemetry.EventQueue
import com.dorvivik.core.network.panel.avisos.AvisosNetworkModule
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.dorvivik.core.network.panel.puerta.EstadoDeLaCuentaPorLaPuerta
import com.dorvivik.core.network.panel.puerta.PuertaDelPanel
import com.dorvivik.core.network.panel.puerta.PuertaNetworkModule
import com.dorvivik.core.network.panel.puerta.ReglasDeLaPuerta.EstadoDelAparato
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.LlaveroDelAparato

/** The signed gate: the device registers its key through the tunnel, then asks for its state without it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PuertaDelPanelTest {
    private val context get() = CuentaDePrueba.context
    private val store get() = CuentaDePrueba.store
    /**
     * Starts empty for each test, because JUnit creates a new instance per test.
     */
    private val vistos = mutableListOf<String>()

    /**
     * The key holder must be in place before activation, and the stored panel key before any gate
     * query.
     */
    @Before fun activada() {
        LlaveroDelAparato.instalar()
        CuentaDePrueba.activada()
        runBlocking { store.putString("panel_public_key", CuentaDePrueba.panel.clavePublica) }
        CuentaDePrueba.tunelArriba()
    }

    @After fun restaurar() {
        CuentaDePrueba.restaurar()
        LlaveroDelAparato.quitar()
    }

    /**
     * The notices repository and the gate share one Retrofit. Both the notices and the
     * account-state callbacks are handed over through dagger.Lazy.
     */
    private fun puerta(): PuertaDelPanel {
        val retrofit = PuertaNetworkModule.provideRetrofit(CuentaDePrueba.cliente(), Gson())
        val avisos = AvisosRepository(context, AvisosNetworkModule.provideAvisosApiService(retrofit), store, Gson(),
            MantenimientosRepository(context, Gson()), EventQueue(context, Gson()), CuentaDePrueba.identidad)
        val cuenta = object : EstadoDeLaCuentaPorLaPuerta {
            override fun bloqueada() { vistos += "bloqueada" }
            override fun yaNoBloqueada() { vistos += "yaNoBloqueada" }
            override fun caducada() { vistos += "caducada" }
            override fun yaNoCaducada() { vistos += "yaNoCaducada" }
            override fun revocada() { vistos += "revocada" }
            override fun yaNoRevocada() { vistos += "yaNoRevocada" }
        }
        return PuertaDelPanel(context, PuertaNetworkModule.provideApi(retrofit), store, CuentaDePrueba.identidad, KeyAttestation,
            Gson(), dagger.Lazy { avisos }, EventQueue(context, Gson()), dagger.Lazy { cuenta }, RutasDelPanel(context, store))
    }

    /**
     * Passing now plus just over 5 minutes as the query time puts the first query past the
     * interval. A second query at that same time falls inside the interval and gets "pronto". The
     * answer carries the server's 2 endpoints.
     */
    @Test fun withoutTheTunnelTheSignedGateGivesTheDeviceStateAndNodes() = runBlocking {
        val puerta = puerta()
        assertTrue(puerta.registrarLlave())
        // With the tunnel up the gate is not asked.
        assertEquals("en-el-tunel", puerta.consultar(emptyList()).motivo)

        CuentaDePrueba.tunelArriba(false)
        val r = puerta.consultar(emptyList(), System.currentTimeMillis() + ReglasDeLaPuertaIntervalo)
        assertEquals("ok", r.motivo)
        assertEquals(EstadoDelAparato.ACTIVO, r.estado)
        assertEquals(2, r.nodos?.endpoints?.size)
        // Asked again at once: the gate waits out its interval.
        assertEquals("pronto", puerta.consultar(emptyList(), System.currentTimeMillis() + ReglasDeLaPuertaIntervalo).motivo)
    }

    /**
     * The revoked state comes from the gate's answer, and the gate reports it through the revocada
     * callback.
     */
    @Test fun aRevokedAccountIsTakenFromTheSignedAnswer() = runBlocking {
        val puerta = puerta()
        assertTrue(puerta.registrarLlave())
        CuentaDePrueba.panel.cliente("cliente-de-prueba")!!.addProperty("estado", "revoked")
        CuentaDePrueba.tunelArriba(false)
        assertEquals(EstadoDelAparato.REVOCADO, puerta.consultar(emptyList()).estado)
        assertTrue("revocada" in vistos)
    }

    /**
     * 5 × 60,000 + 1 = 300,001 ms, one millisecond past the interval.
     */
    private companion object {
        /** Past the gate's five minutes between queries. */
        const val ReglasDeLaPuertaIntervalo = 5 * 60_000L + 1
    }
}
