package app.settings2

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UserSettingsRepositoryTest {
    private val repo = UserSettingsRepository(ApplicationProvider.getApplicationContext())

    // The settings' DataStore outlives the test in this JVM: the settings written here are put back.
    @After fun ponerDeVuelta() { runBlocking { repo.dataStore.edit { it.clear() } } }

    @Test fun theProfilesCityClearsTheChosenOne() = runBlocking {
        repo.saveLocation("Sevilla", 37.39, -5.98)
        assertEquals("Sevilla", repo.weatherCity.first())
        assertEquals(37.39, repo.weatherLat.first()!!, 0.0)
        repo.useProfileCity()
        assertEquals("", repo.weatherCity.first())
        assertNull(repo.weatherLon.first())
    }

    @Test fun outOfRangeValuesAreClampedOrFallBack() = runBlocking {
        repo.setPosterDuration(20_000L)
        repo.setCacheMax(10L)
        repo.setInactivityTimeout(90)
        repo.setPreferredLanguage("fr")
        assertEquals(15_000L, repo.superBannerMs.first())
        assertEquals(100L * 1024 * 1024, repo.imageCacheMaxBytes.first())
        assertEquals(180, repo.inactivityTimeoutMinutes.first())
        assertEquals("es", repo.audioPreferido.first())
        // The film margin follows the live one until it is set.
        repo.setLiveTimeshift("high")
        assertEquals("high", repo.bufferProfile.first())
    }
}
