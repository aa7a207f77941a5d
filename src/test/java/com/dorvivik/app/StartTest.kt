package com.dorvivik.app

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorvivik.core.network.panel.CuentaDePrueba
import inactivity.InactivityStatus
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * The start: the manifest's application and launcher activity, with the graph the application
 * creates, against the stand-ins of stubs/. Tests begin behind activation (CuentaDePrueba stores
 * the account the way the app does after activating).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private var actividad: ActivityController<MainActivity>? = null

    /** The stand-ins run and the central setting points at theirs; WorkManager as the startup provider would set it up. */
    @Before fun antes() {
        System.setProperty("central.host", CuentaDePrueba.central.host)
        WorkManagerTestInitHelper.initializeTestWorkManager(CuentaDePrueba.context)
        // The device is online (its active network has internet).
        val red = CuentaDePrueba.context.getSystemService(ConnectivityManager::class.java)!!
        val capacidades = ShadowNetworkCapabilities.newInstance()
        shadowOf(capacidades).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(red).setNetworkCapabilities(red.activeNetwork, capacidades)
    }

    @After fun cerrar() {
        actividad?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        CuentaDePrueba.restaurar()
    }

    private fun lanzar(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { actividad = it }.get()

    private fun existe(texto: String, parte: Boolean = false) =
        compose.onAllNodesWithText(texto, substring = parte).fetchSemanticsNodes().isNotEmpty()

    @Test fun withNoStoredAccountTheActivationKeypadShows() {
        lanzar()
        compose.waitUntil(15_000) { existe("Activar") }
    }

    @Test fun withAStoredAccountTheSplashGoesPastActivationToTheEncryptedConnection() {
        CuentaDePrueba.activada()
        lanzar()
        // Behind activation the app waits for its encrypted connection (the tunnel is the device's), not for a code.
        compose.waitUntil(20_000) { existe("La conexión cifrada", parte = true) }
        assertFalse(existe("Activar"))
    }

    @Test fun backAsksToLeaveAndSalirLeaves() {
        val activity = lanzar()
        compose.waitUntil(15_000) { existe("Activar") }
        compose.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(5_000) { existe("¿Salir de", parte = true) }
        compose.onNodeWithText("Salir").performClick()
        compose.waitUntil(10_000) { activity.isFinishing }
    }

    @Test fun theInactivityTimeoutWarnsThenLeaves() {
        val activity = lanzar()
        compose.waitUntil(15_000) { existe("Activar") }
        // The default timeout (180 minutes): the warning a minute before, then the exit.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            Thread.sleep(5)
        }
        assertTrue(activity.inactivityMonitor.state.value == InactivityStatus.Expired)
        // The main screen hands the expiry to the exit coordinator, whose steps end with the activity leaving.
        var vueltas = 0
        while (!activity.isFinishing && vueltas++ < 30) {
            compose.waitForIdle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(100)
        }
        assertTrue(activity.isFinishing)
    }
}
