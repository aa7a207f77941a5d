/*
 * Shows RetryDialog in a Robolectric activity with labelled retry and middle buttons plus the
 * report action. It then clicks report and retry and checks that only their callbacks ran, in
 * click order.
 */
package app.ui4

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.retry.ErrorAction
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RetryDialogTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun theErrorDialogOffersRetryRestartAndTheReportAction() {
        val pulsado = mutableListOf<String>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // The middle callback records "medio", which must not appear in the final list.
            RetryDialog("Reintentar", { pulsado += "reintentar" }, "Reiniciar la app", { pulsado += "medio" }, { pulsado += "avisar" }, true)
        }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Reintentar").fetchSemanticsNodes().isNotEmpty() }
        // The middle button is shown exactly once.
        assertEquals(1, compose.onAllNodesWithText("Reiniciar la app").fetchSemanticsNodes().size)
        // The report button is found by ErrorAction.NOTIFICAR's own label, not by a text passed in
        // here.
        compose.onNodeWithText(ErrorAction.NOTIFICAR.label).performClick()
        compose.onNodeWithText("Reintentar").performClick()
        compose.waitForIdle()
        assertEquals(listOf("avisar", "reintentar"), pulsado)
    }
}
