package com.dorvivik.core.network

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.telemetry.LogUploadWorker
import com.dorvivik.core.network.workers.WeatherRefreshWorker
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.LogIngestServer
import stubs.OpenMeteoServer

/**
 * The network part's jobs from the start: the launcher activity with the graph the application creates, an
 * activated account stored, against the stand-ins of stubs/ (the catalogue's initial load: InitialLoadFromStartTest,
 * in a test class of its own, so that its start is the first of its JVM).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class NetworkJobsFromStartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context get() = CuentaDePrueba.context
    private val ingesta get() = CuentaDePrueba.servidores.getValue("logs").server as LogIngestServer

    @Before fun antes() {
        ArranqueDePrueba.preparar()
        System.setProperty("logs.url", ingesta.baseUrl)
        val meteo = CuentaDePrueba.servidores.getValue("openmeteo").server as OpenMeteoServer
        System.setProperty("openmeteo.forecast.url", meteo.baseUrl)
        System.setProperty("openmeteo.geocoding.url", meteo.baseUrl)
    }

    @After fun cerrar() {
        ArranqueDePrueba.cerrar()
        listOf("logs.url", "openmeteo.forecast.url", "openmeteo.geocoding.url").forEach(System::clearProperty)
    }

    private fun existe(texto: String) = ArranqueDePrueba.hay(compose, texto)

    private fun esperar(hecho: () -> Boolean) = ArranqueDePrueba.esperar(compose, 30, hecho)

    @OptIn(ExperimentalTestApi::class)
    private fun tecla(key: Key) = compose.onRoot().performKeyInput { pressKey(key) }

    private fun pulsar(texto: String) = compose.onNode(hasText(texto) and hasClickAction()).performClick()

    private fun alInicio() = ArranqueDePrueba.hastaElInicio(compose)

    @Test fun theCityChosenInTheSettingsGetsItsWeatherOnTheHomeHeader() {
        val actividad = alInicio()
        tecla(Key.Menu)
        esperar { existe("Ajustes") }
        pulsar("Ajustes")
        esperar { existe("Pantalla y buscador") }
        pulsar("Pantalla y buscador")
        esperar { existe("Ciudad del tiempo") }
        pulsar("Cambiar")
        "SEVI".forEach { pulsar(it.toString()) }
        esperar { existe("Sevilla") }
        compose.onAllNodes(hasText("Sevilla", substring = true) and hasClickAction()).onFirst().performClick()
        // The settings queue the weather refresh for the chosen city, to run once online.
        val trabajo = WorkManager.getInstance(context).getWorkInfosByTag(WeatherRefreshWorker::class.java.name).get().single()
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(trabajo.id)
        esperar {
            WorkManager.getInstance(context).getWorkInfoById(trabajo.id).get()!!.state == WorkInfo.State.SUCCEEDED
        }
        // Back to the home: its header shows the chosen city's weather.
        esperar {
            if (!existe("CONFIGURACIÓN")) return@esperar existe("Sevilla") && existe("5 CANALES")
            compose.runOnUiThread { actividad.onBackPressedDispatcher.onBackPressed() }
            false
        }
    }

    @Test fun theLogUploadTheStartSchedulesSendsTheStoredEventsToTheIngest() {
        alInicio()
        // The start's one-off upload, a minute after the first activity, once online.
        val trabajo = WorkManager.getInstance(context).getWorkInfosForUniqueWork(LogUploadWorker.NOMBRE_ARRANQUE).get().single()
        WorkManagerTestInitHelper.getTestDriver(context)!!.run {
            setAllConstraintsMet(trabajo.id)
            setInitialDelayMet(trabajo.id)
        }
        esperar { ingesta.received.isNotEmpty() }
    }
}
