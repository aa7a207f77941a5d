/*
 * Renders ActivationKeypad alone in a bare ComponentActivity, where each callback appends a tag to
 * a shared list. The tests then drive it as a remote would: focus the button wrapping a label,
 * press the centre key, and compare the recorded tags with what should have fired. Each test calls
 * mostrar once before any press, so the list holds only that test's presses.
 */
package activation

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import com.dorvivik.core.network.central.CentralError
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The activation screen's keypad as the remote drives it: keys hand their letter on, Borrar deletes,
 * Activar acts only on a full code (8 characters, dash not counted) and not while checking, and a
 * refusal is shown with its message.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivationKeypadTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Tags in press order: tecla:<char>, borrar, activar, reiniciar, notificar. A list still empty
     * after a press means the button ignored it.
     */
    private val hechos = mutableListOf<String>()

    /**
     * conAcciones switches onVerPantallaError and onReportar between recording lambdas and null;
     * the other callbacks always record.
     */
    private fun mostrar(
        codigo: String,
        comprobando: Boolean = false,
        error: CentralError? = null,
        proximaComprobacionMs: Long? = null,
        conAcciones: Boolean = false,
    ) = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
        ActivationKeypad(
            codigo = codigo,
            comprobando = comprobando,
            onTecla = { hechos += "tecla:$it" },
            onBorrar = { hechos += "borrar" },
            onActivar = { hechos += "activar" },
            error = error,
            onVerPantallaError = if (conAcciones) ({ hechos += "reiniciar" }) else null,
            onReportar = if (conAcciones) ({ hechos += "notificar" }) else null,
            proximaComprobacionMs = proximaComprobacionMs,
        )
    }

    /** Focuses the button whose label is [texto] and presses the remote's centre key on it. */
    private fun pulsar(texto: String) {
        // The parent is taken because the focusable node is the button that wraps the text, not
        // the text node itself.
        compose.onNodeWithText(texto).onParent().requestFocus()
        compose.onNodeWithText(texto).onParent().performKeyInput { pressKey(Key.DirectionCenter) }
        // Waiting for idle lets the press's recomposition settle before the next press or
        // assertion reads the screen.
        compose.waitForIdle()
    }

    /**
     * Counts matches instead of asserting, so a missing label gives false rather than a failure.
     */
    private fun existe(texto: String) = compose.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty()

    @Test fun activarActsOnlyOnAFullCodeOfEightCharacters() {
        // ABCD-123 has seven characters once the dash is dropped, one short of eight, so pressing
        // Activar records nothing.
        mostrar("ABCD-123")
        compose.waitUntil(5_000) { existe("Activar") }
        pulsar("Activar")
        assertEquals(emptyList<String>(), hechos)
    }

    @Test fun aFullCodeIsActivatedAndShownInTwoGroupsOfFour() {
        // ABCD-1234 has eight characters without the dash, a full code.
        mostrar("ABCD-1234")
        compose.waitUntil(5_000) { existe("Activar") }
        // One box per character and one dash between the groups.
        assertEquals(1, compose.onAllNodesWithText("-").fetchSemanticsNodes().size)
        pulsar("Activar")
        assertEquals(listOf("activar"), hechos)
    }

    @Test fun whileCheckingActivarWaitsAndTheScreenSaysSo() {
        // The code is full, so only comprobando being true keeps the press from recording.
        mostrar("ABCD-1234", comprobando = true)
        compose.waitUntil(5_000) { existe("Comprobando el código…") }
        pulsar("Activar")
        assertEquals(emptyList<String>(), hechos)
    }

    @Test fun keysHandTheirLetterOnAndBorrarDeletes() {
        mostrar("")
        compose.waitUntil(5_000) { existe("Q") }
        pulsar("Q")
        pulsar("7")
        pulsar("Borrar")
        assertEquals(listOf("tecla:Q", "tecla:7", "borrar"), hechos)
        // Ñ is drawn but takes no focus, so the remote cannot type it; L beside it can.
        fun enfocables(letra: String) = compose.onAllNodes(
            SemanticsMatcher.keyIsDefined(SemanticsActions.RequestFocus) and hasAnyChild(hasText(letra)),
        ).fetchSemanticsNodes().size
        // Ñ has no focusable parent, giving 0; L has exactly one.
        assertEquals(0, enfocables("Ñ"))
        assertEquals(1, enfocables("L"))
    }

    @Test fun aRefusalIsShownAndActivarStaysActivar() {
        mostrar("ABCD-1234", error = CentralError.NotFound)
        compose.waitUntil(5_000) { existe(CentralError.NotFound.userMessage) }
        compose.onNodeWithText("Activar").assertExists()
        // NotFound brings no Reintentar button, while NetworkError in the next test does.
        assertEquals(false, existe("Reintentar"))
    }

    @Test fun aRetryableErrorOffersReintentarAndTheReportActions() {
        mostrar("ABCD-1234", error = CentralError.NetworkError, conAcciones = true)
        compose.waitUntil(5_000) { existe("Reintentar") }
        // Reintentar records activar, so the retry goes through the same callback as Activar.
        pulsar("Reintentar")
        pulsar("Reiniciar la app")
        pulsar("Notificar incidencia")
        assertEquals(listOf("activar", "reiniciar", "notificar"), hechos)
    }
}
