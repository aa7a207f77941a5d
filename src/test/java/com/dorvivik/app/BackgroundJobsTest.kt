/*
 * Tests the work that the launcher activity and the application schedule, driving WorkManager
 * through its test driver and advancing time on the main looper's clock. Each test launches
 * MainActivity through lanzar, which records the controller so that cerrar can tear it down
 * afterwards. pendiente finds the pending entry of a unique work name, and esperar polls a
 * condition while the main looper runs. correr forces a pending job's delay and constraints met,
 * then waits until it ends or is queued again after an attempt.
 */
package com.dorvivik.app

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.devicekey.SecureStore
import app.retry.AccountSource
import app.update.model.TestModeStore
import com.dorvivik.core.network.panel.CuentaDePrueba
import crash.CrashAlarm
import java.io.File
import java.time.Duration
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The background jobs from the start: what the launcher activity and the application schedule, run
 * by WorkManager's test driver, against the stand-ins of stubs/.
 */
class BackgroundJobsTest : DesdeElInicio() {
    /**
     * The controller of the last launch, or null if the test launched nothing.
     */
    private var actividad: ActivityController<MainActivity>? = null
    private val context get() = CuentaDePrueba.context
    private val trabajo get() = WorkManager.getInstance(context)

    @After fun cerrar() {
        // Only an activity not yet destroyed is taken down, so a test that finished its activity
        // itself is not destroyed twice.
        actividad?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    /**
     * setup() takes the activity through create, start and resume, so any work it schedules at
     * start is already queued.
     */
    private fun lanzar(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { actividad = it }.get()

    /**
     * A unique name can keep finished entries in its history, so only the first unfinished one
     * counts; null when none is pending.
     */
    private fun pendiente(nombre: String): WorkInfo? =
        trabajo.getWorkInfosForUniqueWork(nombre).get().firstOrNull { !it.state.isFinished }

    private fun esperar(condicion: () -> Boolean) {
        var vueltas = 0
        // At most 200 rounds of 50 ms, about 10 s of real time, running what is posted to the main
        // looper in each round.
        while (!condicion() && vueltas++ < 200) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // Fails the test if the condition never held.
        assertTrue(condicion())
    }

    /** Runs the unique work [nombre] now (its delay and constraints met) and returns how it ended. */
    private fun correr(nombre: String): WorkInfo {
        // The `!!` fails the test when nothing is pending under that name.
        val id = pendiente(nombre)!!.id
        WorkManagerTestInitHelper.getTestDriver(context)!!.run { setAllConstraintsMet(id); setInitialDelayMet(id) }
        // Finished, or tried at least once and back to ENQUEUED, which is how a retry shows.
        esperar { trabajo.getWorkInfoById(id).get()!!.let { it.state.isFinished || it.runAttemptCount > 0 && it.state == WorkInfo.State.ENQUEUED } }
        return trabajo.getWorkInfoById(id).get()!!
    }

    @Test fun theUpdateCheckIsScheduledAtStartAndAgainOnlyOnceAnHourHasPassed() {
        lanzar()
        esperar { pendiente("update_check_now") != null }
        val primera = pendiente("update_check_now")!!.id
        // Mode 0 is MODE_PRIVATE.
        val comprobacion = context.getSharedPreferences("etv_comprobacion_actualizacion", 0)
        // Checked a minute ago: the quarter-hourly wake-up leaves the scheduled check alone.
        comprobacion.edit().putLong("ultima_ms", System.currentTimeMillis() - 60_000L).commit()
        // Moves the main looper's clock 15 minutes, running the wake-up; the sleep lets background
        // threads act on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        Thread.sleep(500)
        // The same id means the pending check was not replaced.
        assertEquals(primera, pendiente("update_check_now")!!.id)
        // Over an hour ago: the next wake-up schedules a new check in its place.
        comprobacion.edit().putLong("ultima_ms", System.currentTimeMillis() - 3_700_000L).commit()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        esperar { pendiente("update_check_now")?.id != primera }
    }

    @Test fun aCrashLoopAtStartOpensSafeModeWithItsOwnUpdateCheckAndNoOtherWork() {
        // Three crashes right after the start, as the crash handler counts them.
        repeat(3) { CrashAlarm.onCrash(context, 1_000L, System.currentTimeMillis()) }
        lanzar()
        esperar { pendiente("update_check_modo_seguro") != null }
        // In safe mode neither the broadcast check nor the regular update check is pending.
        assertNull(pendiente("broadcast_check_now"))
        assertNull(pendiente("update_check_now"))
    }

    @Test fun afterACrashTheNoticeSwallowsKeysUntilACloseKeyIsReleased() {
        val activity = lanzar(Intent(context, MainActivity::class.java).putExtra("etv_crashed", true))
        assertTrue(activity.showCrashNotice.value)
        // The key press returns true: the notice consumes it.
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN))
        // Releasing a direction key does not close the notice.
        assertTrue(activity.showCrashNotice.value)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(activity.showCrashNotice.value)
    }

    @Test fun aRestartsRelaunchLogsHowLongItTookAndAThirdRestartInTenMinutesIsALoop() {
        val ahora = System.currentTimeMillis()
        val reinicios = context.getSharedPreferences("etv_reinicios", 0)
        // History entries are "source,ms" joined by ';': one about 8 minutes ago and one 1.5 s
        // ago, and pedido_ms marks the requested restart.
        reinicios.edit().putLong("pedido_ms", ahora - 1_500L)
            .putString("historial", "conexion_cifrada,${ahora - 500_000L};conexion_cifrada,${ahora - 1_500L}").commit()
        val activity = lanzar(Intent(context, MainActivity::class.java).putExtra("etv_reinicio", "conexion_cifrada"))
        // Two restarts within ten minutes are not yet a loop.
        assertFalse(RestartManager.isRestartLoop(activity, AccountSource.CONEXION_CIFRADA))
        // A third entry, at the current time, turns the history into a loop.
        reinicios.edit().putString("historial", reinicios.getString("historial", "") + ";conexion_cifrada,$ahora").commit()
        assertTrue(RestartManager.isRestartLoop(activity, AccountSource.CONEXION_CIFRADA))
        val cola = (activity.application as DorviVikApp).logQueue
        cola.flushPending()
        // flushPending comes first so that queued events are stored before readStored reads them.
        assertTrue(cola.readStored(500).any { (it.fields["name"] as? String)?.startsWith("reinicio:hecho:conexion_cifrada:") == true })
    }

    @Test fun anUpdateMarkedForReopeningReopensTheAppOnceAndAStaleMarkDoesNot() {
        val reapertura = context.getSharedPreferences("etv_reapertura", 0)
        val app = shadowOf(CuentaDePrueba.context as android.app.Application)
        // A target version marked a minute ago.
        reapertura.edit().putLong("version_objetivo", 2000300L).putLong("apuntada_ms", System.currentTimeMillis() - 60_000L).commit()
        context.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity hands back and removes the recorded start, so the later null check
        // sees only what the second broadcast started.
        val abierta = app.nextStartedActivity
        assertEquals(MainActivity::class.java.name, abierta.component?.className)
        assertTrue(abierta.getBooleanExtra("etv_tras_actualizar", false))
        // The mark is used once; one over 7 days old reopens nothing.
        reapertura.edit().putLong("version_objetivo", 2000300L).putLong("apuntada_ms", System.currentTimeMillis() - 8 * 86_400_000L).commit()
        context.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(app.nextStartedActivity)
        // The stale mark is cleared as well.
        assertTrue(reapertura.all.isEmpty())
    }

    @Test fun logoutResetsEveryStoreAndLeavesTheTestProgramme() {
        CuentaDePrueba.activada()
        TestModeStore.setEnabled(context, true)
        val activity = lanzar()
        // Launched on the main thread as the main screen's action does, with its looper kept running: a
        // runBlocking there would stop the app's own main-thread coroutines that hold the stores' locks.
        val cierre = activity.lifecycleScope.launch { activity.resetter.resetAccount() }
        // Polls with the main looper running until the reset's job completes.
        esperar { cierre.isCompleted }
        val store = SecureStore(context)
        // Each key name is the assertion's message; runBlocking is safe on the test thread once
        // the reset has ended.
        listOf("active_code", "active_panel_url", "service_config").forEach { assertNull(it, runBlocking { store.getString(it) }) }
        assertFalse(TestModeStore.isEnabled(context))
    }

    @Test fun theSessionMarkerLivesWhileTheAppIsShownAHangReachesTheLogFileAndTwoMinutesInTheBackgroundEndTheApp() {
        val activity = lanzar()
        val marca = File(context.filesDir, "etv_sesion_abierta")
        assertTrue(marca.exists())
        // The main thread runs nothing for two of the watchdog's 5 s ticks: a tick it posts is not taken.
        Thread.sleep(11_000)
        // Runs whatever the watchdog posted during the sleep.
        shadowOf(Looper.getMainLooper()).idle()
        val cola = (activity.application as DorviVikApp).logQueue
        cola.flushPending()
        assertTrue(cola.readStored(500).any { it.kind == "anr" && it.fields["message"] == "sin responder" })
        actividad!!.pause().stop()
        // Sent to the background, the app removes its session marker.
        assertFalse(marca.exists())
        // Two minutes in the background: the exit coordinator's stop watch ends the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        esperar { activity.isFinishing }
    }
}
