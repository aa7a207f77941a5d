package com.dorvivik.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.boot.AppContextHolder
import app.boot.FirstBootGate
import app.boot.ShutdownMonitor
import app.catalog.CatalogIndexRepository
import app.devicekey.SecureStore
import app.telemetry.EventQueue
import app.telemetry.HangWatchdog
import app.telemetry.Telemetry
import com.dorvivik.core.network.cache.UserDataMigrator
import com.dorvivik.core.network.telemetry.LogUploadWorker
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import seguimiento.SeguimientoDeInstalacion
import session.AppSessionTracker

/**
 * The application: it creates the graph (through HiltApplication), points telemetry at the event
 * queue, installs the crash handler and the watchers, and starts the startup steps and the
 * background work.
 */
class DorviVikApp : HiltApplication() {
    @Inject lateinit var sharedSettings: SecureStore
    @Inject lateinit var backgroundGuide: EpgSyncer
    @Inject lateinit var whiteLabelBackground: BrandingRepository
    @Inject lateinit var topBackground: TopCatalogHolder
    @Inject lateinit var userDataMigrator: UserDataMigrator
    @Inject lateinit var imageCache: ImageCacheManager
    @Inject lateinit var updateNotifier: LegacyCachePurger
    @Inject lateinit var logQueue: EventQueue
    @Inject lateinit var cacheWatcher: CatalogIndexRepository

    override fun onCreate() {
        super.onCreate()
        Telemetry.sink = logQueue
        AppContextHolder.context = this
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(Thread.getDefaultUncaughtExceptionHandler(), this))
        runCatching { ShutdownMonitor.restoreState(this) }
        runCatching { AppSessionTracker.checkPreviousSession(this) }
        runCatching { ProcessExitReporter.reportProcessExits(this) }
        runCatching { FirstBootGate.isFirstBoot(this) }
        HangWatchdog.startWatchdog()
        SeguimientoDeInstalacion.alLanzar = ::antesDeInstalar
        // The first activity starts the guide's sync and the startup steps (AppStartupTracker).
        registerActivityLifecycleCallbacks(AppStartupTracker(this))
        registerActivityLifecycleCallbacks(FirstActivityLaunchCallbacks { scheduleBackgroundWork() })
        // The installer's answer to a confirmed session (ApkInstaller's "<package>.RESULTADO_DE_SESION" broadcast).
        ContextCompat.registerReceiver(this, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = ExitCoordinator.run(context, intent)
        }, IntentFilter("$packageName.RESULTADO_DE_SESION"), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /** Log uploads: hourly, once after the start, and once when the main screen is left. */
    private fun scheduleBackgroundWork() {
        deferrableJobs(60_000L, ExistingPeriodicWorkPolicy.KEEP, ExistingWorkPolicy.KEEP).forEach { it.second() }
    }

    /** The background jobs by their unique work's name, each to be (re)scheduled [delayMs] from now. */
    private fun deferrableJobs(
        delayMs: Long,
        periodic: ExistingPeriodicWorkPolicy = ExistingPeriodicWorkPolicy.UPDATE,
        once: ExistingWorkPolicy = ExistingWorkPolicy.REPLACE,
    ): List<Pair<String, () -> Unit>> {
        val online = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val workManager = WorkManager.getInstance(this)
        return listOf(
            LogUploadWorker.NOMBRE_UNICO to {
                workManager.enqueueUniquePeriodicWork(
                    LogUploadWorker.NOMBRE_UNICO, periodic,
                    PeriodicWorkRequest.Builder(LogUploadWorker::class.java, 1, TimeUnit.HOURS).setConstraints(online)
                        .apply { if (periodic == ExistingPeriodicWorkPolicy.UPDATE) setInitialDelay(delayMs, TimeUnit.MILLISECONDS) }.build(),
                )
                Unit
            },
            LogUploadWorker.NOMBRE_ARRANQUE to {
                workManager.enqueueUniqueWork(
                    LogUploadWorker.NOMBRE_ARRANQUE, once,
                    OneTimeWorkRequest.Builder(LogUploadWorker::class.java).setConstraints(online)
                        .setInitialDelay(delayMs, TimeUnit.MILLISECONDS).build(),
                )
                Unit
            },
        )
    }

    /**
     * Before installing: the upload-on-exit work is cancelled, and the background jobs due within the
     * next 3 minutes are put off by 3 minutes, past the install.
     */
    private fun antesDeInstalar() {
        val manager = runCatching { WorkManager.getInstance(this) }.getOrNull() ?: return
        runCatching { manager.cancelUniqueWork(LogUploadWorker.NOMBRE_AL_SALIR) }
        val now = System.currentTimeMillis()
        val deferredJobs = deferrableJobs(180000L).count { (workName, job) ->
            val nextRun = nextScheduledRun(manager, workName)
            nextRun != null && nextRun > 0L && nextRun < now + 180000L && runCatching { job() }.isSuccess
        }
        Log.w("ETV_UPDATE", "antes de instalar: $deferredJobs trabajos de fondo aplazados ${180000L / 1000} s y sin envío al salir")
        runCatching { Telemetry.logAction("actualizacion:antes_de_instalar:$deferredJobs".take(64)) }
    }

    fun onMainActivityStopped() {
        WorkManager.getInstance(this).enqueueUniqueWork(
            LogUploadWorker.NOMBRE_AL_SALIR,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.Builder(LogUploadWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build(),
        )
    }

    /** Safe mode cancelled all work; leaving it schedules the background work again. */
    fun salirDelModoSeguro() {
        runCatching { scheduleBackgroundWork() }
    }

    companion object {
        /** When the unique work [name] runs next, or null when none is pending. */
        fun nextScheduledRun(manager: WorkManager, name: String): Long? =
            runCatching {
                manager.getWorkInfosForUniqueWork(name).get().firstOrNull { !it.state.isFinished }?.nextScheduleTimeMillis
            }.getOrNull()
    }
}
