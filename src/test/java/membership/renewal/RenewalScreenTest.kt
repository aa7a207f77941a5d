/*
 * Shows RenewalScreen and RenewalSentScreen on a bare Robolectric activity, then checks their
 * wording and which callbacks fire. Each callback appends a tag to respuestas, so a test asserts
 * the exact order of answers. The compose rule is empty, so each test builds its own activity
 * before looking up nodes.
 */
package membership.renewal

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.robolectric.Robolectric
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.log.RenewalScreen
import app.log.RenewalSentScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The renewal reminders as the app shows them on opening, with the answers they hand back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RenewalScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Tags added by the callbacks in call order; an empty list means no callback fired.
     */
    private val respuestas = mutableListOf<String>()

    /**
     * setup() takes the activity to resumed, so the content set here is what the empty compose
     * rule finds.
     */
    private fun mostrar(estado: ReminderState) = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
        RenewalScreen(
            estado,
            onEntendido = { respuestas += "entendido" },
            onMasTarde = { respuestas += "mas-tarde" },
            onQuieroRenovar = { respuestas += "renovar" },
            onBajaConfirmada = { respuestas += "baja" },
            onSigueSinRenovarVisto = { respuestas += "visto" },
            onCerrar = { respuestas += "cerrar" },
        )
    }

    @Test fun fifteenDayReminderTakesBajaOnlyOnceItIsTyped() {
        mostrar(FifteenDayReminder(10, "2030-01-20"))
        // The 2030-01-20 expiry is shown as day/month, 20/01, and the 10 days are shown as given.
        compose.onNodeWithText("Tu servicio vence el 20/01").assertExists()
        compose.onNodeWithText("Quedan 10 días").assertExists()
        compose.onNodeWithText("No voy a renovar").performClick()
        compose.onNodeWithText("Confirmar que no vas a renovar").assertExists()
        // Pressing confirm before the word is typed must not fire onBajaConfirmada, so the list
        // stays empty.
        compose.onNodeWithText("Confirmar la baja").performClick()
        assertEquals(emptyList<String>(), respuestas)
        "BAJA".forEach { compose.onNodeWithText(it.toString()).performClick() }
        // Once B, A, J and A have each been tapped as its own text node, the same button fires
        // "baja" exactly once.
        compose.onNodeWithText("Confirmar la baja").performClick()
        assertEquals(listOf("baja"), respuestas)
        compose.onNodeWithText("Tu solicitud ha quedado registrada").assertExists()
    }

    @Test fun continuesWithoutRenewalSaysWhenItBlocks() {
        mostrar(ContinuesWithoutRenewal(1, "2030-01-20"))
        // With 1 day left the text uses the singular «falta 1 día».
        compose.onNodeWithText("Tu cuenta sigue sin renovar y falta 1 día para bloquearse.").assertExists()
        // «Entendido» on this reminder reports through onSigueSinRenovarVisto ("visto"), not
        // onEntendido.
        compose.onNodeWithText("Entendido").performClick()
        assertEquals(listOf("visto"), respuestas)
    }

    @Test fun myAccountsRenewalNoteNamesTheExpiryDayAndGoesBack() {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            RenewalSentScreen("2030-03-05", onCerrar = { respuestas += "cerrar" })
        }
        // The 2030-03-05 expiry is shown as 05/03, day then month, zero-padded.
        compose.onNodeWithText("Te contactarán para renovar el servicio antes del 05/03.").assertExists()
        compose.onNodeWithText("Volver").performClick()
        assertEquals(listOf("cerrar"), respuestas)
    }
}
