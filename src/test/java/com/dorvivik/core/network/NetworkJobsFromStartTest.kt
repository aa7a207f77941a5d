package com.dorvivik.core.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.dorvivik.app.MainActivity
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.telemetry.LogUploadWorker
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.LogIngestServer

/**
 * The network part's jobs from the start: the launcher activity with the graph the application creates, an
 * activated account stored, against the stand-ins of stubs/.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class NetworkJobsFromStartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private var actividad: ActivityController<MainActivity>? = null
    private val context get() = CuentaDePrueba.context
    private val ingesta get() = CuentaDePrueba.servidores.getValue("logs").server as LogIngestServer

    @Before fun antes() {
        System.setProperty("central.host", CuentaDePrueba.central.host)
        System.setProperty("logs.url", ingesta.baseUrl)
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val red = context.getSystemService(ConnectivityManager::class.java)!!
        val capacidades = ShadowNetworkCapabilities.newInstance()
        shadowOf(capacidades).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(red).setNetworkCapabilities(red.activeNetwork, capacidades)
        CuentaDePrueba.activada()
    }

    @After fun cerrar() {
        actividad?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        System.clearProperty("logs.url")
        CuentaDePrueba.restaurar()
    }

    private fun lanzar(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { actividad = it }.get()

    @Test fun theLogUploadTheStartSchedulesSendsTheStoredEventsToTheIngest() {
        lanzar()
        CuentaDePrueba.tunelArriba()
        // The start's one-off upload, a minute after the first activity, once online.
        val trabajo = WorkManager.getInstance(context).getWorkInfosForUniqueWork(LogUploadWorker.NOMBRE_ARRANQUE).get().single()
        WorkManagerTestInitHelper.getTestDriver(context)!!.run {
            setAllConstraintsMet(trabajo.id)
            setInitialDelayMet(trabajo.id)
        }
        compose.waitUntil(20_000) { ingesta.received.isNotEmpty() }
    }
}
