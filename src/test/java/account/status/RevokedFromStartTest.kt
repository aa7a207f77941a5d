package account.status

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.core.network.panel.CuentaDePrueba
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A revoked code from the launcher: the panel stand-in's data revokes the stored account's client. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class RevokedFromStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun cerrar() = ArranqueDePrueba.cerrar()

    @Test fun aRevokedCodeStopsTheInitialLoadAndItsRetryShowsTheRevokedScreen() {
        CuentaDePrueba.activada { addProperty("estado", "revoked") }
        ArranqueDePrueba.lanzar()
        pulsar(compose, "Reintentar")
        esperar(compose, 30) { hay(compose, "Tu código ha sido revocado") }
    }
}
