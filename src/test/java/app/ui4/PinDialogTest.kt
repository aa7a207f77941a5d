package app.ui4

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.datastore.preferences.core.edit
import app.flow.profileDataStore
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
import org.junit.Assert.assertTrue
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

    private fun teclear(pin: String) = pin.forEach { compose.onNodeWithText(it.toString()).performClick() }

    @Test fun aNewPinMustBeTypedTwiceAlikeBeforeItIsStored() {
        val store = ParentalPinStore(ApplicationProvider.getApplicationContext())
        // The store outlives a test method, so a PIN the other method stored is dropped first.
        runBlocking { store.context.profileDataStore.edit { it.clear() } }
        val control = PinLockManager(store)
        var desbloqueado = false
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { ParentalPinGate(control, { desbloqueado = true }, {}) }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Elige un PIN").fetchSemanticsNodes().isNotEmpty() }
        teclear("1234")
        compose.onNodeWithText("Repite el PIN").assertExists()
        teclear("9999")
        compose.onNodeWithText("Los PIN no coinciden").assertExists()
        assertFalse(runBlocking { store.hasPin() })
        teclear("1234"); teclear("1234")
        compose.waitForIdle()
        compose.waitUntil(5_000) { desbloqueado }
        assertTrue(runBlocking { store.hasPin() })
    }

    @Test fun aStoredPinIsAskedForAndAWrongOneRefused() {
        val store = ParentalPinStore(ApplicationProvider.getApplicationContext())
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
        compose.waitUntil(5_000) { desbloqueado }
        compose.waitForIdle()
    }
}
