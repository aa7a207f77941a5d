/*
 * Checks that every settings row written through ConfiguracionViewModel.cambiarAjuste comes back
 * in valores as one SettingsValues. It also checks that setting and then removing a PIN toggles
 * pinActivo. valores is collected from a Main-dispatcher scope for the whole test, so the flow has
 * a collector while values are awaited. settle drains the main looper until the awaited value
 * appears. The weather repository is replaced by NoWeather, so no network is involved.
 */
package com.dorvivik.feature.home.settings

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.flow.ParentalPinStore
import app.pinlock.PinLockManager
import app.searchhistory.SearchHistoryRepository
import app.settings.SettingsValues
import app.settings2.TextSizePrefs
import app.settings2.UserSettingsRepository
import com.dorvivik.app.ImageCacheManager
import com.dorvivik.core.network.weather.GeocodeResult
import com.dorvivik.core.network.weather.WeatherRepository
import com.dorvivik.core.network.weather.WeatherSnapshot
import kotlinx.coroutines.flow.flowOf
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfiguracionViewModelTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val settings = UserSettingsRepository(context)
    private val vm = ConfiguracionViewModel(
        settings,
        NoWeather,
        TextSizePrefs(context),
        ImageCacheManager(context, settings),
        SearchHistoryRepository(context, Gson()),
        PinLockManager(ParentalPinStore(context)),
    )
    /**
     * Runs on Dispatchers.Main, which the Robolectric main looper drives, so collection advances
     * only when settle idles that looper. It is cancelled in stop after each test.
     */
    private val watcher = CoroutineScope(Dispatchers.Main)

    /** The weather service is not what these tests look at (it waits for the network part). */
    private object NoWeather : WeatherRepository {
        override val current = flowOf<WeatherSnapshot?>(null)
        // Every refresh fails, so the view model never receives a snapshot from this repository.
        override suspend fun refresh(cityOverride: String?, latOverride: Double?, lonOverride: Double?) = Result.failure<WeatherSnapshot>(IllegalStateException())
        override suspend fun refreshIfStale(maxAgeMillis: Long) = Unit
        override suspend fun searchCities(query: String) = emptyList<GeocodeResult>()
    }

    init {
        // Started in init, before any test body calls cambiarAjuste, so no change is missed by the
        // collector.
        watcher.launch { vm.valores.collect {} }
    }

    @After fun stop() = watcher.cancel()

    /**
     * Up to 300 rounds of looper draining with 10 ms sleeps. On timeout the failure message
     * carries the last values seen, to show which field differs.
     */
    private fun settle(what: String, done: (SettingsValues) -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done(vm.valores.value)) return
            Thread.sleep(10)
        }
        fail("$what: ${vm.valores.value}")
    }

    @Test fun everyRowIsSavedAndReadBack() {
        listOf(
            "margen_directo" to "low", "margen_vod" to "high", "formato" to "llenar", "audio" to "original",
            "subtitulos" to "si_hay", "sonido_hdmi" to "no", "cartel" to "10", "historial" to "no", "tiempo" to "no",
            "cache" to "${1024L * 1024 * 1024}", "inactividad" to "120", "tamano_texto" to "grande",
        ).forEach { (row, value) -> vm.cambiarAjuste(row, value) }
        // The cartel row's "10" is expected back as 10_000L, a thousand times the value written.
        // cache comes back as 1073741824 and inactividad as 120, just as given. expected holds
        // pinActivo off, which the last settle relies on.
        val expected = SettingsValues("low", "high", true, "original", "si_hay", 10_000L, false, false, false, "", 1024L * 1024 * 1024, 120, "grande", false)
        // The stores outlive a test here, so only the state this test writes is awaited.
        settle("saved") { it == expected.copy(pinActivo = it.pinActivo) }
        // A PIN set with guardarPin is removed by quitarPin given the same "4321". After removal,
        // the whole state must again equal expected.
        vm.guardarPin("4321")
        settle("PIN on") { it.pinActivo }
        vm.quitarPin("4321")
        settle("PIN off") { it == expected }
    }
}
