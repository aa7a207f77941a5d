/*
 * Tests of PinLockManager over a real ParentalPinStore on a plain Application under Robolectric:
 * saving, changing and removing the PIN, and the five-failure lockout driven by explicit
 * timestamps. The stored() helper reads the raw value under "parental_pin" in the profile
 * DataStore, so the tests see the hashed form rather than the store's own answers.
 */
package app.pinlock

import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import app.flow.ParentalPinStore
import app.flow.profileDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PinLockManagerTest {
    private val store = ParentalPinStore(ApplicationProvider.getApplicationContext())
    private val manager = PinLockManager(store)
    private suspend fun stored() = store.context.profileDataStore.data.first()[stringPreferencesKey("parental_pin")]

    @Test fun createChangeCheckAndRemoveThePin() = runBlocking {
        manager.guardarPin("1234")
        val first = stored()!!
        assertTrue(store.hasPin())
        // Salted SHA-256: 16 bytes of salt and the digest, never the PIN itself.
        assertEquals(32 + 1 + 64, first.length)
        assertFalse(first.contains("1234"))
        manager.guardarPin("1234")
        // Saving the same PIN again stores a different string, because each save draws a new salt.
        assertNotEquals(first, stored())

        // Checking against the current PIN with a second value stores that value as the new PIN,
        // so the old one no longer verifies.
        assertTrue(manager.verifyProfilePin("1234", "5678"))
        assertFalse(store.verifyPin("1234"))
        assertEquals(PinResult.Success, manager.registerAttempt("5678"))
        // Clearing with the current PIN removes it, and the store then reports that no PIN is set.
        assertTrue(manager.clearLockout("5678"))
        assertFalse(store.hasPin())
    }

    @Test fun fiveFailuresLockForSixtySeconds() = runBlocking {
        manager.guardarPin("1234")
        val t = 1_000_000L
        // Each wrong try reports the attempts left, counting down from 4 to 1, and the fifth
        // starts a 60-second wait.
        for (left in 4 downTo 1) assertEquals(Incorrect(left), manager.registerAttempt("0000", t))
        assertEquals(Waiting(60), manager.registerAttempt("0000", t))
        // While locked even the right PIN is not checked.
        assertEquals(Waiting(30), manager.registerAttempt("1234", t + 30_000))
        // At exactly 60,000 after the lock began the wait is over, and the right PIN succeeds and
        // unlocks.
        assertEquals(PinResult.Success, manager.registerAttempt("1234", t + 60_000))
        assertFalse(manager.isLocked())
    }

    @Test fun onlyFourDigitsArePins() = runBlocking {
        manager.guardarPin("1234")
        // A malformed PIN is refused before it costs an attempt, but counts as a failure when tried.
        assertFalse(manager.verifyPin("12a4"))
        assertEquals(Incorrect(4), manager.registerAttempt("12345"))
        // Too short a PIN also costs an attempt, leaving 3.
        assertEquals(Incorrect(3), manager.registerAttempt("123"))
    }
}
