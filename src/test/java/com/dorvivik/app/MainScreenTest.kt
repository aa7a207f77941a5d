package com.dorvivik.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.UpdateState
import com.dorvivik.core.network.update.UpdatePriority
import app.update.FaseDescarga
import com.dorvivik.feature.update.DownloadState
import com.dorvivik.feature.update.ErrorReason
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The main screen's choice of screen, from the launcher activity and the graph it creates. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun cerrar() = ArranqueDePrueba.cerrar()

    private fun hay(texto: String) = ArranqueDePrueba.hay(compose, texto)

    /** Waits on the app's own clocks (the main looper and Compose's), as busy machines need. */
    private fun veo(texto: String) = ArranqueDePrueba.esperar(compose) { hay(texto) }

    @Test fun aForcedUpdateBlocksTheHomeAndABlockedLineWinsOverIt() {
        val activity = ArranqueDePrueba.lanzar()
        // No account stored: the home host's graph goes from the splash to the activation screen.
        veo("Activar")
        activity.manager.stateHolder.setState(UpdateState.Force(ApkInfo(2000400, "2.0.4", "http://127.0.0.1:9/a.apk", "00"), null))
        activity.manager.downloadController.publish(DownloadState.Error(ErrorReason.NETWORK))
        // The failed download of a forced update blocks the app: the activation is gone.
        ArranqueDePrueba.esperar(compose) { !hay("Activar") }
        activity.panelConfigRepository.bloqueada()
        veo("Tu línea no está activa")
    }

    @Test fun withNoTunnelAVoluntaryOffersCardComesForwardAfter20Seconds() {
        val activity = ArranqueDePrueba.lanzar()
        veo("Activar")
        activity.manager.stateHolder.setState(UpdateState.Suggest(ApkInfo(2000400, "2.0.4", "http://127.0.0.1:9/a.apk", "00"), UpdatePriority.OPTIONAL, null))
        ArranqueDePrueba.esperar(compose, 30) { activity.manager.faseDescarga.value == FaseDescarga.VOLUNTARIA }
    }

    @Test fun anExpiredAccountTakesTheGraphToTheExpiredServiceScreen() {
        val activity = ArranqueDePrueba.lanzar()
        veo("Activar")
        activity.panelConfigRepository.caducada()
        veo("Tu servicio ha caducado")
    }
}
