/*
 * Builds EtvWeatherRepository from the WeatherNetworkModule providers over a plain OkHttpClient.
 * Both open-meteo base URLs are pointed at OpenMeteoServer through system properties. Each test
 * refreshes more than once and then checks what the repository keeps after the later refresh,
 * whether that refresh failed or gave coordinates only.
 */
package com.dorvivik.core.network.weather

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.flow.UserPreferences
import app.settings2.UserSettingsRepository
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.OpenMeteoServer

/** The weather's error path against the open-meteo stand-in (the refresh itself runs from the start: NetworkJobsFromStartTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EtvWeatherRepositoryTest {
    /**
     * Started when the instance is built, so its baseUrl already exists when init runs; field
     * initializers and init run in declaration order.
     */
    private val meteo = OpenMeteoServer().start()
    private val contexto: Context = ApplicationProvider.getApplicationContext()

    /**
     * The properties must be set before each test asks the providers to build their Retrofits.
     */
    init {
        System.setProperty("openmeteo.forecast.url", meteo.baseUrl)
        System.setProperty("openmeteo.geocoding.url", meteo.baseUrl)
    }

    @After
    fun parar() {
        // System properties are process-wide, so they are cleared along with stopping the server.
        System.clearProperty("openmeteo.forecast.url")
        System.clearProperty("openmeteo.geocoding.url")
        meteo.stop()
    }

    @Test
    fun aCityThatIsNotFoundFailsAndTheWeatherItHadStays() = runBlocking {
        val cliente = OkHttpClient()
        val repo = EtvWeatherRepository(
            contexto, UserSettingsRepository(contexto), UserPreferences(contexto),
            WeatherNetworkModule.provideGeocodingService(WeatherNetworkModule.provideGeocodingRetrofit(cliente, Gson())),
            WeatherNetworkModule.provideForecastService(WeatherNetworkModule.provideForecastRetrofit(cliente, Gson())),
        )
        // A known city refreshes and sets current. An unknown city then fails as a Result, and
        // current still holds Sevilla and its temperature.
        val tiempo = repo.refresh("Sevilla", null, null).getOrThrow()
        assertTrue(repo.refresh("Atlántida", null, null).isFailure)
        assertEquals("Sevilla" to tiempo.tempC, repo.current.first()!!.let { it.city to it.tempC })
    }

    @Test
    fun coordinatesWithoutACityLeaveTheSavedCityToItsOwnPlace() = runBlocking {
        val ajustes = UserSettingsRepository(contexto)
        // Sevilla is saved with its coordinates, and the test later refreshes it by name.
        ajustes.saveLocation("Sevilla", 37.38283, -5.97317)
        val cliente = OkHttpClient()
        val repo = EtvWeatherRepository(
            contexto, ajustes, UserPreferences(contexto),
            WeatherNetworkModule.provideGeocodingService(WeatherNetworkModule.provideGeocodingRetrofit(cliente, Gson())),
            WeatherNetworkModule.provideForecastService(WeatherNetworkModule.provideForecastRetrofit(cliente, Gson())),
        )
        val sevilla = repo.refresh("Sevilla", 37.38283, -5.97317).getOrThrow().tempC
        // Santiago de Compostela's coordinates with no city: the label is the saved city's.
        repo.refresh(null, 42.88052, -8.54569).getOrThrow()
        // Refreshing Sevilla by name after the coordinate-only refresh gives its earlier
        // temperature within 0.5, so its saved place was not replaced by the other coordinates.
        assertEquals(sevilla, repo.refresh("Sevilla", null, null).getOrThrow().tempC, 0.5)
    }
}
