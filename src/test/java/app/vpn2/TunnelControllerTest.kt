/*
 * Exercises TunnelController under Robolectric with the test account. Connect attempts must stop
 * for a missing config, a pending VPN permission, the app out of the foreground or an unlinked
 * device. Connections must go through the pool's peers and fail over after a stuck attempt, and
 * the device key must be taken from the tunnel's client key. montar builds every collaborator by
 * hand and puts the process in front; desmontar resets the statics the tests touch, so no test
 * leaks state into the next.
 */
package app.vpn2

import android.app.Application
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.devicekey.KeyAttestation
import app.diagnostics.ReportThrottle
import app.node.CurrentNode
import app.telemetry.EventQueue
import app.vpn3.ConnectionPhase
import app.vpn3.HealthAction
import com.dorvivik.core.network.health.ComprobacionDelTunel
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.RutasDelPanel
import com.dorvivik.core.network.panel.avisos.AvisosNetworkModule
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.devices.DispositivoDesvinculado
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.dorvivik.core.network.panel.puerta.EstadoDeLaCuentaPorLaPuerta
import com.dorvivik.core.network.panel.puerta.PuertaDelPanel
import com.dorvivik.core.network.panel.puerta.PuertaNetworkModule
import com.dorvivik.core.network.panel.vpnpool.VpnPoolNetworkModule
import com.dorvivik.core.network.panel.vpnpool.VpnPoolRepository
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import vpn.ConfigParser
import vpn.TunnelManager
import vpn.VpnState

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TunnelControllerTest {
    /**
     * A getter, so the context is read from CuentaDePrueba on each use rather than once when the
     * class is built.
     */
    private val context get() = CuentaDePrueba.context
    /**
     * Its endpoint, port 51900, is not the one the connection ends up on: the tests below expect
     * the pool's peers at 51820 and 51821.
     */
    private val conf = """
        [Interface]
        PrivateKey = yAnz5TF+lXXJte14tji3zlMNq+hd2rYUIgJBgB3fBmk=
        Address = 10.8.0.7/32
        DNS = 10.8.0.1

        [Peer]
        PublicKey = xTIBA5rboUvnH4htodjb6e697QjLERt1NAB4mZqp8Dg=
        AllowedIPs = 0.0.0.0/0
        Endpoint = 127.0.0.1:51900
    """.trimIndent()

    private lateinit var pool: VpnPoolRepository
    private lateinit var vpn: TunnelController

    /**
     * Sets ProcessLifecycleOwner's state by hand; the tests treat RESUMED as the app in front and
     * CREATED as not.
     */
    private fun enFrente(estado: Lifecycle.State) {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = estado
    }

    @Before fun montar() {
        // Activates the test account first: the store and client used below belong to it.
        CuentaDePrueba.activada()
        val store = CuentaDePrueba.store
        pool = VpnPoolRepository(context, VpnPoolNetworkModule.provideVpnEndpointsApiService(
            VpnPoolNetworkModule.provideVpnPoolRetrofit(CuentaDePrueba.cliente(), Gson())), store, Gson())
        val retrofit = PuertaNetworkModule.provideRetrofit(CuentaDePrueba.cliente(), Gson())
        val avisos = AvisosRepository(context, AvisosNetworkModule.provideAvisosApiService(retrofit), store, Gson(),
            MantenimientosRepository(context, Gson()), EventQueue(context, Gson()), CuentaDePrueba.identidad)
        // The gate's account callbacks do nothing here: these tests only check the tunnel's state.
        val cuenta = object : EstadoDeLaCuentaPorLaPuerta {
            override fun bloqueada() {}
            override fun yaNoBloqueada() {}
            override fun caducada() {}
            override fun yaNoCaducada() {}
            override fun revocada() {}
            override fun yaNoRevocada() {}
        }
        val puerta = PuertaDelPanel(context, PuertaNetworkModule.provideApi(retrofit), store, CuentaDePrueba.identidad, KeyAttestation,
            Gson(), dagger.Lazy { avisos }, EventQueue(context, Gson()), dagger.Lazy { cuenta }, RutasDelPanel(context, store))
        val parser = ConfigParser(context)
        vpn = TunnelController(context, ConfigRepository(context), VpnStateHolder(), parser, TunnelManager(context, parser), pool, puerta, ComprobacionDelTunel.NINGUNA)
        enFrente(Lifecycle.State.RESUMED)
        // A null prepare result means VpnService.prepare reports the permission as already
        // granted.
        ShadowVpnService.setPrepareResult(null)
    }

    /**
     * Disconnects before clearing the config, then puts back the permission, the unlink mark, the
     * background state, the report throttle and CurrentNode's fields.
     */
    @After fun desmontar() = runBlocking {
        vpn.disconnect()
        vpn.clearConfig()
        ShadowVpnService.setPrepareResult(null)
        DispositivoDesvinculado.olvidar()
        enFrente(Lifecycle.State.CREATED)
        ReportThrottle.lastBackgroundSkipAt = 0L
        CurrentNode.endpoint = null
        CurrentNode.peerLabel = null
        CurrentNode.updateAddress(null)
        CuentaDePrueba.restaurar()
    }

    @Test fun connectingStopsWithoutConfigPermissionOrTheAppInFrontAndOnceUnlinked() = runBlocking<Unit> {
        vpn.connectTunnel("prueba")
        assertEquals(VpnState.ConfigMissing, vpn.state.first())
        // Once validateAndSaveConf returns true the config is stored, so later attempts get past
        // the config check.
        assertTrue(vpn.validateAndSaveConf(conf))
        // A .conf that does not parse is not saved.
        assertEquals(false, vpn.validateAndSaveConf("[Interface]\nPrivateKey = no"))

        // A non-null intent from VpnService.prepare means the user must still consent, so the
        // attempt stops at PermissionRequired.
        ShadowVpnService.setPrepareResult(Intent("android.net.VpnService"))
        vpn.connectTunnel("prueba")
        assertEquals(VpnState.PermissionRequired, vpn.state.first())
        ShadowVpnService.setPrepareResult(null)

        // With the process lifecycle only CREATED, the attempt also ends at PermissionRequired
        // although the permission is granted.
        enFrente(Lifecycle.State.CREATED)
        vpn.connectTunnel("prueba")
        assertEquals(VpnState.PermissionRequired, vpn.state.first())
        enFrente(Lifecycle.State.RESUMED)

        DispositivoDesvinculado.anotarDesdeLaPuerta()
        vpn.connectTunnel("prueba")
        // The unlinked mark also takes the tunnel down by itself (ConfirmedDeviceCollector).
        withTimeout(10_000) { vpn.status.first { it.state == VpnState.Disconnected } }
    }

    @Test fun itConnectsThroughTheBestPoolPeerAndFailsOverToTheNext() = runBlocking {
        // The pool is read from the panel through the tunnel (an earlier connection's).
        CuentaDePrueba.tunelArriba()
        // pool.refresh is called with tunelArriba set and must return true; the flag is cleared
        // again before connecting.
        assertTrue(pool.refresh())
        CuentaDePrueba.tunelArriba(false)
        assertTrue(vpn.validateAndSaveConf(conf))
        vpn.connectTunnel("splash")
        assertEquals(VpnState.Connected, vpn.state.first())
        // CurrentNode records the pool peer the tunnel came up on and the config's Address.
        assertEquals("127.0.0.1:51820", CurrentNode.endpoint)
        // The status value is read and discarded; what is compared is CurrentNode.address.
        assertEquals("10.8.0.7/32", vpn.status.first().let { CurrentNode.address })

        // An attempt stuck without a handshake marks the node unreachable: the next one moves on.
        vpn.recoverStuckState(ConnectionPhase.CONECTANDO, HealthAction.SIN_SALUDO)
        assertEquals(VpnState.Disconnected, vpn.state.first())
        vpn.connectTunnel("splash", reintento = true)
        assertEquals(VpnState.Connected, vpn.state.first())
        assertEquals("127.0.0.1:51821", CurrentNode.endpoint)

        vpn.disconnect()
        assertEquals(VpnState.Disconnected, vpn.state.first())
    }

    @Test fun theDeviceKeyIsTheTunnelsClientPublicKeyAndIsKept() = runBlocking {
        // A device that has no key stored yet takes its tunnel's.
        CuentaDePrueba.store.removeString("device_public_key")
        assertTrue(vpn.validateAndSaveConf(conf))
        // The expected value is the public key that WireGuard's KeyPair derives from the config's
        // PrivateKey.
        val expected = com.wireguard.crypto.KeyPair(com.wireguard.crypto.Key.fromBase64("yAnz5TF+lXXJte14tji3zlMNq+hd2rYUIgJBgB3fBmk=")).publicKey.toBase64()
        // The first manager gets a VpnStatusLoader over this controller to read the tunnel's key
        // from.
        val keys = app.devicekey.DeviceKeyManager(CuentaDePrueba.store) { com.dorvivik.app.VpnStatusLoader(vpn) }
        assertEquals(expected, keys.getDeviceKey())
        // Stored: a later start reads it back without asking the tunnel.
        assertEquals(expected, app.devicekey.DeviceKeyManager(CuentaDePrueba.store) { error("not asked") }.getDeviceKey())
    }
}
