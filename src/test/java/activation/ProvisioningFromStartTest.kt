package activation

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.PanelError
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Provisioning from the launcher after a code (as central would leave it), refused by the panel's /activate
 * stand-in: no account is stored.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class ProvisioningFromStartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val store get() = CuentaDePrueba.store

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun cerrar() = ArranqueDePrueba.cerrar()

    @Test fun provisioningStopsAtTheRefusingActivate() {
        runBlocking {
            store.putString("active_code", "ABCD-2345")
            store.putString("active_panel_url", CuentaDePrueba.panel.baseUrl)
        }
        ArranqueDePrueba.lanzar()
        esperar(compose, 30) { hay(compose, "No se ha podido activar") }
        esperar(compose, 5) { hay(compose, PanelError.CodeNotFound.userMessage) && hay(compose, "Usar otro código") }
        runBlocking { assertNull(store.getString("service_config")) }
    }
}
