/*
 * Drives the parental PIN gate in a Robolectric activity: a PIN is stored, the gate shows its
 * prompt, a wrong PIN typed on its keypad brings an error and leaves it locked, and the right one
 * calls the unlock callback. Each step is polled with waitUntil, since the prompt and the answers
 * appear only after the gate has read the store.
 */
package app.ui4

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.test.StandardTestDispatcher
import org.robolectric.Robolectric
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.flow.ParentalPinStore
import app.pinlock.PinLockManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.app.Application

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PinDialogTest {
    // The default effect dispatcher is unconfined: the gate's read of the store would resume, and
    // recompose and lay out, on the store's IO thread while the test clicks on the main thread.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * Clicks each digit's key by its text; onNodeWithText fails if more than one node shows that
     * digit.
     */
    private fun teclear(pin: String) = pin.forEach { compose.onNodeWithText(it.toString()).performClick() }

    @Test fun aStoredPinIsAskedForAndAWrongOneRefused() {
        val store = ParentalPinStore(ApplicationProvider.getApplicationContext())
        // runBlocking makes sure the PIN is stored before the gate is composed.
        runBlocking { store.setPin("4321") }
        val control = PinLockManager(store)
        var desbloqueado = false
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            ParentalPinGate(control, { desbloqueado = true }, {})
        }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Introduce tu PIN").fetchSemanticsNodes().isNotEmpty() }
        teclear("1111")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("PIN incorrecto").fetchSemanticsNodes().isNotEmpty() }
        assertFalse(desbloqueado)
        teclear("4321")
        // The unlock callback may run on a later frame, so its flag is polled; waitForIdle then
        // lets remaining work settle before the test ends.
        compose.waitUntil(5_000) { desbloqueado }
        compose.waitForIdle()
    }
}
