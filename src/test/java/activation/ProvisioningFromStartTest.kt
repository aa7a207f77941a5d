package activation

import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.PanelError
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * Provisioning from the launcher after a code (as central would leave it), refused by the panel's /activate
 * stand-in: no account is stored, and «Usar otro código» forgets the refused code.
 */
class ProvisioningFromStartTest : DesdeElInicio() {
    private val store get() = CuentaDePrueba.store

    @Test fun provisioningStopsAtTheRefusingActivate() {
        runBlocking {
            store.putString("active_code", "ABCD-2345")
            store.putString("active_panel_url", CuentaDePrueba.panel.baseUrl)
        }
        ArranqueDePrueba.lanzar()
        esperar(compose, 30) { hay(compose, "No se ha podido activar") }
        esperar(compose, 5) { hay(compose, PanelError.CodeNotFound.userMessage) && hay(compose, "Usar otro código") }
        runBlocking { assertNull(store.getString("service_config")) }
        // «Usar otro código»: the refused code and its panel are forgotten.
        ArranqueDePrueba.pulsar(compose, "Usar otro código")
        esperar(compose, 10) { runBlocking { store.getString("active_code") == null && store.getString("active_panel_url") == null } }
    }
}
