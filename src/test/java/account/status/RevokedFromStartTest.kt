package account.status

import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Test

/** A revoked code from the launcher: the panel stand-in's data revokes the stored account's client. */
class RevokedFromStartTest : DesdeElInicio() {
    @Test fun aRevokedCodeStopsTheInitialLoadAndItsRetryShowsTheRevokedScreen() {
        CuentaDePrueba.activada { addProperty("estado", "revoked") }
        ArranqueDePrueba.lanzar()
        // The launch alone does not show the revoked screen; that screen appears only after this
        // retry.
        pulsar(compose, "Reintentar")
        esperar(compose, 30) { hay(compose, "Tu código ha sido revocado") }
    }

    @Test fun anotherCodeFromTheStoppedLoadResetsTheAccountAndOpensTheActivation() {
        CuentaDePrueba.activada { addProperty("estado", "revoked") }
        ArranqueDePrueba.lanzar()
        pulsar(compose, "Activar de nuevo")
        pulsar(compose, "Continuar")
        esperar(compose, 30) { hay(compose, "Activar") && !hay(compose, "Activar de nuevo") }
        // An empty active_code proves the account was reset, not just that the screen changed.
        runBlocking { assertNull(CuentaDePrueba.store.getString("active_code")) }
    }
}
