package com.dorvivik.feature.update

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.dorvivik.app.MainActivity
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.update.ListaDeActualizaciones
import com.dorvivik.core.network.update.SalidaDeActualizaciones
import com.dorvivik.core.network.update.UpdateRepository
import com.dorvivik.core.network.update.UpdateState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.UpdateServer
import updatecheck.UpdateCheckHooks

/** The update jobs from the launcher activity, with the graph it creates and the update server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class UpdateJobsTest {
    private val context = CuentaDePrueba.context
    private val update = CuentaDePrueba.servidores.getValue("update")
    private val server = update.server as UpdateServer
    private var actividad: ActivityController<MainActivity>? = null

    /** The stand-ins run; the device has public Wi-Fi; the update setting points the check at the stand-in. */
    @Before fun antes() {
        System.setProperty("central.host", CuentaDePrueba.central.host)
        System.setProperty("update.manifest.url", "${update.url}/manifest.json")
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
    }

    @After fun cerrar() {
        actividad?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        System.clearProperty("update.manifest.url")
        ListaDeActualizaciones.configurar("release", "")
        UpdateCheckHooks.check = null
        UpdateCheckHooks.recheck = null
        CuentaDePrueba.restaurar()
    }

    private fun <T> esperar(que: String, leer: () -> T?): T {
        val limite = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < limite) {
            ShadowLooper.idleMainLooper()
            leer()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no llegó: $que")
    }

    @Test fun theLaunchersUpdateCheckFetchesTheStandInsManifestAndRefusesItsSignature() {
        // A test build's channel admits the stand-in's host and port.
        ListaDeActualizaciones.configurar("prueba", "${update.url}/manifest.json")
        CuentaDePrueba.activada()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { actividad = it }.get()
        // On resume the activity schedules the check: 20 s after, with a network.
        val work = WorkManager.getInstance(context)
        val pedida = esperar("the scheduled check") { work.getWorkInfosForUniqueWork("update_check_now").get().firstOrNull() }
        WorkManagerTestInitHelper.getTestDriver(context)!!.run {
            setAllConstraintsMet(pedida.id)
            setInitialDelayMet(pedida.id)
        }
        // The worker reads the manifest and its signature, refuses it and asks WorkManager to try again.
        val hecha = esperar("the check's end") { work.getWorkInfoById(pedida.id).get()?.takeIf { it.runAttemptCount == 1 && it.state == WorkInfo.State.ENQUEUED } }
        assertEquals(1, hecha.runAttemptCount)
        assertTrue("GET /manifest.json.sig" in server.requests)
        assertEquals(UpdateState.UpToDate, activity.manager.updateState.value)
        val registro = context.getSharedPreferences("etv_comprobacion_actualizacion", Context.MODE_PRIVATE)
        assertEquals("actualizacion:comprobada:sin_manifiesto", registro.getString("ultimo_evento", null))
    }

    @Test fun aReleaseBuildReadsNoManifestOutsideTheProductionHost() = runBlocking {
        val repo = UpdateRepository(context, SalidaDeActualizaciones(context))
        val antes = server.requests.size
        val fuera = runCatching { repo.checkForUpdate(context, "${update.url}/manifest.json", 120, "stable", "genericTv") }
        assertTrue((fuera.exceptionOrNull() as UpdateRepository.ManifiestoIlegible).cause is SalidaDeActualizaciones.FueraDeLaLista)
        assertEquals(antes, server.requests.size)
    }
}
