package app.settings

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.flow.ParentalPinStore
import app.pinlock.PinLockManager
import app.searchhistory.SearchHistoryRepository
import app.settings2.TextSizePrefs
import app.settings2.UserSettingsRepository
import com.dorvivik.app.ImageCacheManager
import com.dorvivik.core.network.weather.GeocodeResult
import com.dorvivik.core.network.weather.WeatherRepository
import com.dorvivik.core.network.weather.WeatherSnapshot
import com.dorvivik.feature.home.settings.ConfiguracionViewModel
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The settings screen: a tab opens its rows, an option of a row is saved and read back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w960dp-h540dp-xhdpi")
class SettingsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** The weather is not what this screen test looks at. */
    private object NoWeather : WeatherRepository {
        override val current = flowOf<WeatherSnapshot?>(null)
        override suspend fun refresh(cityOverride: String?, latOverride: Double?, lonOverride: Double?) = Result.failure<WeatherSnapshot>(IllegalStateException())
        override suspend fun refreshIfStale(maxAgeMillis: Long) = Unit
        override suspend fun searchCities(query: String) = emptyList<GeocodeResult>()
    }

    @Test fun theInactivityTabSavesTheChosenTime() {
        val settings = UserSettingsRepository(context)
        val vm = ConfiguracionViewModel(settings, NoWeather, TextSizePrefs(context), ImageCacheManager(context, settings),
            SearchHistoryRepository(context, Gson()), PinLockManager(ParentalPinStore(context)))
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { SettingsScreen("REPRODUCCION", vm) }
        compose.onNode(hasText("Inactividad") and hasClickAction()).performClick()
        compose.onNode(hasText("1 hora") and hasClickAction()).performClick()
        for (i in 1..300) {
            if (vm.valores.value.inactividadMin == 60) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(60, vm.valores.value.inactividadMin)
        // Read back from the store the app reads at start.
        assertEquals(60, runBlocking { UserSettingsRepository(context).inactivityTimeoutMinutes.first() })
    }
}
