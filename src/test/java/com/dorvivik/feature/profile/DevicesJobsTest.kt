package com.dorvivik.feature.profile

import android.app.Application
import android.os.Looper
import app.vpn.BooleanHolder
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.devices.DevicesNetworkModule
import com.dorvivik.core.network.panel.devices.DevicesRepository
import com.dorvivik.core.network.panel.devices.PantallaDeVincular
import com.dorvivik.core.network.panel.devices.VincularDispositivo
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Multi-devices and pairing through the view models, against the panel stand-in, behind activation. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DevicesJobsTest {
    private lateinit var repo: DevicesRepository
    private lateinit var cliente: com.google.gson.JsonObject

    @Before fun activada() {
        cliente = CuentaDePrueba.activada()
        cliente.getAsJsonArray("aparatos").add(Gson().toJsonTree(mapOf("peerId" to 8, "publicKey" to "otro", "deviceName" to "Salón", "isPrimary" to false)))
        CuentaDePrueba.tunelArriba()
        repo = DevicesRepository(DevicesNetworkModule.provideDevicesApiService(
            DevicesNetworkModule.provideDevicesRetrofit(CuentaDePrueba.cliente(), Gson())),
            CuentaDePrueba.store, Gson(), CuentaDePrueba.identidad, CuentaDePrueba.sesion)
    }

    /** The tunnel goes back down (TunnelMonitor's static flags with it), so later tests start as the app does. */
    @After fun tunelAbajo() = CuentaDePrueba.tunelArriba(false)

    private fun esperar(condicion: () -> Boolean) {
        val hasta = System.currentTimeMillis() + 5_000
        while (!condicion() && System.currentTimeMillis() < hasta) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(condicion())
    }

    @Test fun listCountRevokeAndLinkFromThePrimary() {
        val vm = DevicesViewModel(repo, AccountInfoRepository(CuentaDePrueba.context, Gson()), BooleanHolder())
        esperar { !vm.uiState.value.loading }
        val s = vm.uiState.value
        assertEquals(listOf(7, 8), s.items.map { it.peerId })
        assertEquals(2 to 3, s.limits!!.current to s.limits!!.max)
        // The primary device with room left asks for a code.
        assertTrue(vm.alPulsarVincular())
        // Revoking asks first; the primary device itself can't be revoked.
        vm.askRevoke(s.items[0])
        assertEquals(null, vm.uiState.value.confirmRevoke)
        vm.askRevoke(s.items[1])
        vm.confirmRevoke()
        esperar { vm.uiState.value.items.size == 1 && vm.uiState.value.revokingPeerId == null }
    }

    @Test fun aFullAccountRefusesToLink() {
        // A third device fills the account's three places.
        cliente.getAsJsonArray("aparatos").add(Gson().toJsonTree(mapOf("peerId" to 9, "publicKey" to "tercero", "deviceName" to "Cocina", "isPrimary" to false)))
        val vm = DevicesViewModel(repo, AccountInfoRepository(CuentaDePrueba.context, Gson()), BooleanHolder())
        esperar { !vm.uiState.value.loading }
        assertEquals(3 to 3, vm.uiState.value.limits!!.let { it.current to it.max })
        assertFalse(vm.alPulsarVincular())
        assertTrue(vm.uiState.value.destino is VincularDispositivo.Destino.CupoLleno)
    }

    @Test fun pairingShowsACodeCountingDownAndThenThePanelsLimit() {
        val vm = AddDeviceViewModel(repo)
        esperar { vm.estado.value is PantallaDeVincular.Estado.Codigo }
        val codigo = vm.estado.value as PantallaDeVincular.Estado.Codigo
        assertTrue(codigo.restanteSegundos in 1..600)
        // A second code replaces the first; a third within the hour hits the panel's limit.
        vm.cargarAlEntrar()
        esperar { (vm.estado.value as? PantallaDeVincular.Estado.Codigo)?.code.let { it != null && it != codigo.code } }
        vm.cargarAlEntrar()
        esperar { vm.estado.value.let { it is PantallaDeVincular.Estado.Limite || (it as? PantallaDeVincular.Estado.Codigo)?.bloqueo != null } }
    }
}
