/*
 * Builds NotificationCenterViewModel over a BroadcastRepository and a MantenimientosRepository.
 * Both are wired to CuentaDePrueba's context, client, store and panel, with the account activated
 * and the tunnel up. The panel is given a maintenance running from a minute ago to an hour ahead.
 * refrescar loads the list, and entendido on each entry shows which kind leaves.
 * CuentaDePrueba.restaurar runs after each test to reset the shared account state the test
 * changed.
 */
package com.dorvivik.feature.home

import android.os.Looper
import app.schedule.NotificationStatus
import com.dorvivik.core.network.cache.MarcaDelCatalogo
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.broadcasts.BroadcastRepository
import com.dorvivik.core.network.panel.broadcasts.BroadcastsNetworkModule
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.time.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The home's notification centre behind activation, against the panel stand-in's broadcasts and maintenances. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NotificationCenterViewModelTest {
    @After fun restaurar() = CuentaDePrueba.restaurar()

    /**
     * Up to 500 rounds of main-looper draining with 10 ms sleeps, about five seconds before the
     * AssertionError.
     */
    private fun esperar(hasta: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (hasta()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test fun theCentreListsThePanelsMessagesAndMaintenanceAndUnderstoodOnesGo() {
        CuentaDePrueba.activada()
        CuentaDePrueba.tunelArriba()
        val ahora = Instant.now()
        // The window is built from Instant.now(), so the maintenance is in progress whenever the
        // test runs. The message " Obras " comes back trimmed as "Obras".
        CuentaDePrueba.panel.ponerMantenimientos(JsonParser.parseString(
            """[{"id":"m1","alcance":"todo","inicio":"${ahora.minusSeconds(60)}","fin":"${ahora.plusSeconds(3_600)}","mensaje":" Obras ","bloqueaAvisos":false}]""",
        ).asJsonArray)
        val context = CuentaDePrueba.context
        val gson = Gson()
        val mantenimientos = MantenimientosRepository(context, gson)
        val api = BroadcastsNetworkModule.provideBroadcastApiService(
            BroadcastsNetworkModule.provideBroadcastsRetrofit(CuentaDePrueba.cliente(), gson))
        val repo = BroadcastRepository(context, api, CuentaDePrueba.store, gson,
            MarcaDelCatalogo(context) { error("no catalogue mark is handed out here") }, mantenimientos)
        val vm = NotificationCenterViewModel(repo, mantenimientos)

        vm.refrescar()
        // Two entries are expected: the running maintenance and the welcome message.
        esperar { vm.mensajes.value.size == 2 }
        // The maintenance in progress began after the welcome message, so it comes first; the panel's
        // expired notice is not there.
        val (obras, bienvenida) = vm.mensajes.value
        assertEquals(listOf(NotificationStatus.MANTENIMIENTO, "MANTENIMIENTO", "Obras"), listOf(obras.status, obras.title, obras.message))
        assertEquals(listOf("bienvenida", NotificationStatus.INFO, "Bienvenido"), listOf(bienvenida.id, bienvenida.status, bienvenida.title))

        // Understood: an information message is marked read and leaves; a maintenance stays.
        vm.entendido(bienvenida)
        // Called on the maintenance too, to show that entendido does not remove it.
        vm.entendido(obras)
        esperar { vm.mensajes.value.size == 1 }
        // The maintenance entry's id is "mantenimiento_" followed by the panel's id m1.
        assertTrue(vm.mensajes.value.single().id == "mantenimiento_m1")
    }
}
