package com.dorvivik.app

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.startup.InitializationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import app.classification.CompletionState
import app.classification.SyncManager
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import stubs.OpenMeteoServer
import v4.routeHost
import java.time.Duration

/**
 * Job tests from the start: the device as an activated app finds it, MainActivity launched from the
 * manifest's start, and the waits that let the app's own clocks run (the main looper and Compose's clock).
 * Use: extend [DesdeElInicio] (Compose's rule, preparar() before each test and cerrar() after it), then
 * `val actividad = ArranqueDePrueba.hastaElInicio(compose)`.
 */
object ArranqueDePrueba {
    /** The text that tells the home is on screen. */
    const val TEXTO_DEL_INICIO = "TV en directo"

    /** The launched activity's controller (a test stops it as the system does). */
    var actividad: ActivityController<MainActivity>? = null
        private set
    private var reglaDeCompose: ComposeTestRule? = null

    /**
     * The device: the stand-ins run and central's and open-meteo's settings point at theirs, the VPN node's meter
     * ([routeHost], which the diagnostic probes) is looked for on this machine, WorkManager (the test one) and the
     * manifest's startup provider (the process lifecycle) are set up, the network is online, and the VPN and
     * install permissions that the user grants once are granted.
     */
    fun preparar() {
        val context = CuentaDePrueba.context
        System.setProperty("central.host", CuentaDePrueba.central.host)
        val meteo = CuentaDePrueba.servidores.getValue("openmeteo").server as OpenMeteoServer
        listOf("openmeteo.forecast.url", "openmeteo.geocoding.url").forEach { System.setProperty(it, meteo.baseUrl) }
        // This machine is no address inside a tunnel: the meter's requests and the ping find nothing and no echo leaves.
        routeHost = "127.0.0.1"
        // A test run again in the same JVM sees only its own requests.
        listOf(CuentaDePrueba.panel.requests, CuentaDePrueba.linea.requests).forEach { it.clear() }
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${context.packageName}.androidx-startup")
        val red = context.getSystemService(ConnectivityManager::class.java)!!
        val capacidades = ShadowNetworkCapabilities.newInstance()
        shadowOf(capacidades).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(red).setNetworkCapabilities(red.activeNetwork, capacidades)
        ShadowVpnService.setPrepareResult(null)
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
    }

    /** Launches MainActivity (no account stored unless the caller stored one). */
    fun lanzar(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { actividad = it }.get()

    /**
     * Stores an activated account ([CuentaDePrueba.activada] with [ajustes]), launches MainActivity and waits
     * for the home (splash, encrypted connection, initial load); the first start's "what's new" notice is
     * closed with its button, as a user would. [durante] runs at each step of the wait, which keeps the app's
     * clock with the real one: the start's network work runs in real time under the app's timeouts (a busy
     * machine's threads answer late).
     */
    fun hastaElInicio(compose: ComposeTestRule, ajustes: JsonObject.() -> Unit = {}, durante: () -> Unit = {}): MainActivity {
        CuentaDePrueba.activada(ajustes = ajustes)
        val activity = lanzar()
        esperar(compose, 120, pausaMs = 1000) { durante(); hay(compose, TEXTO_DEL_INICIO) && hay(compose, "Empezar") }
        compose.onNodeWithText("Empezar").performClick()
        esperar(compose) { !hay(compose, "Empezar") }
        return activity
    }

    /**
     * Moves ↑ until the home's quick accesses ("TV en directo" first) hold the focus: the home's first focus is on
     * its live row, under them.
     */
    fun hastaLosAccesos(compose: ComposeTestRule) = esperar(compose, 10) {
        val accesos = isFocused() and hasAnyDescendant(hasText(TEXTO_DEL_INICIO))
        compose.onAllNodes(accesos).fetchSemanticsNodes().isNotEmpty().also { if (!it) tecla(compose, KeyEvent.KEYCODE_DPAD_UP) }
    }

    /** Moves ↑ until the focus holds [texto] (the home's header, over the notices' strip when it came first). */
    fun hastaArribaEn(compose: ComposeTestRule, texto: String) = esperar(compose, 10) {
        val foco = isFocused() and (hasText(texto, substring = true) or hasAnyDescendant(hasText(texto, substring = true)))
        compose.onAllNodes(foco).fetchSemanticsNodes().isNotEmpty().also { if (!it) tecla(compose, KeyEvent.KEYCODE_DPAD_UP) }
    }

    /** Whether [texto] (or a text holding it) is on screen. */
    fun hay(compose: ComposeTestRule, texto: String) =
        compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Waits up to 20 s for [texto] and clicks it (the last clickable node holding it: a dialog's over the screen's). */
    fun pulsar(compose: ComposeTestRule, texto: String) {
        esperar(compose, 20) { hay(compose, texto) }
        compose.onAllNodes(hasText(texto) and hasClickAction()).onLast().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /**
     * Presses the remote's keys [codigos] (KeyEvent.KEYCODE_*) one after another on the launched activity, with a
     * second of the app's time after each, as a user between keys.
     */
    fun tecla(compose: ComposeTestRule, vararg codigos: Int) = codigos.forEach { codigo ->
        compose.runOnUiThread {
            val t = SystemClock.uptimeMillis()
            actividad!!.get().dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, codigo, 0))
            actividad!!.get().dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_UP, codigo, 0))
        }
        compose.mainClock.advanceTimeBy(1000)
        compose.waitForIdle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Waits, up to [segundos] of the app's time, until [hecho]: each step advances Compose's clock and the main
     * looper by a second and lets the app's threads (the stand-ins, IO) answer for [pausaMs] of real time, or
     * twice the step's own time where a busy machine makes it longer (their work slows as the main thread's does).
     * A wait that isn't met within [segundos] holds the app's clock and waits up to 15 s of real time more.
     */
    fun esperar(compose: ComposeTestRule, segundos: Int = 60, pausaMs: Long = 500, hecho: () -> Boolean) {
        reglaDeCompose = compose
        repeat(segundos) {
            val desde = System.nanoTime()
            compose.mainClock.advanceTimeBy(1000)
            compose.waitForIdle()
            if (hecho()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(maxOf(pausaMs, 2 * (System.nanoTime() - desde) / 1_000_000))
        }
        // A busy machine's threads may still be answering: up to 15 s of real time more, the app's clock held.
        val hasta = System.nanoTime() + 15_000_000_000
        while (!hecho() && System.nanoTime() < hasta) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            Thread.sleep(250)
        }
        check(hecho()) { "not reached in $segundos s; on screen: ${textos(compose)}" }
    }

    /** The texts on screen, in the order of the semantics tree. */
    fun textos(compose: ComposeTestRule): List<String> = compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

    /**
     * Closes the launched activity (its screen ended first inside Compose's clock, so that a dialog that writes
     * state as it leaves doesn't keep the next test's Compose busy) and puts back the static state the start changed.
     */
    fun cerrar() {
        actividad?.takeIf { !it.get().isDestroyed }?.let { c ->
            reglaDeCompose?.let { it.runOnUiThread { c.get().setContent {} }; it.waitForIdle() }
            c.pause().stop().destroy()
        }
        actividad = null
        reglaDeCompose = null
        CuentaDePrueba.restaurar()
        routeHost = null
        // The start's sync is done once a process (HECHA stays): the next test's start, a new app, syncs again.
        SyncManager.state.value = CompletionState.PENDIENTE
        SyncManager.cancelled = false
    }
}
