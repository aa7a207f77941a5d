/*
 * MainActivity is the app's main screen, and it holds the process-wide wiring around that screen.
 * onCreate first makes sure the activity is the root of its task. It then counts itself in
 * ActiveScreens, installs static exit and installer handlers, and registers one network callback
 * per process. After logging restart telemetry it chooses one of two paths. Safe mode cancels all
 * WorkManager work and shows SafeModeScreen; a normal start handles update intents, schedules
 * update and broadcast checks and shows MainScreen. onStart and onStop switch shared flags, the
 * inactivity monitor, session and shutdown tracking, and dispatchKeyEvent filters keys while the
 * screensaver or crash notice is up.
 */
package com.dorvivik.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.dorvivik.core.network.update.ModoDeActualizacion
import descargas.FaseDeDescarga
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.dorvivik.core.network.cache.MarcasDelCatalogo
import com.dorvivik.core.network.panel.PanelConfigRepository
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.update.InstallPermissionGate
import com.dorvivik.core.network.update.InstallPermissionRegistrar
import com.dorvivik.core.network.weather.WeatherRepository
import com.dorvivik.feature.update.ApkUpdateManager
import com.dorvivik.feature.update.UpdateCheckWorker
import connectivity.ConnectivityTracker
import coroutines.PostUpdateTask
import dagger.hilt.android.AndroidEntryPoint
import env.AppEnvironment
import com.dorvivik.core.network.update.ListaDeActualizaciones
import account.status.AccountChecker
import app.devicekey.ClientIdLoader
import reset.AccountResetter
import app.settings2.TextSizePrefs
import app.update.UpdateStateHolder2
import app.vpn.BooleanControl
import app.vpn.BooleanHolder
import com.dorvivik.core.network.telemetry.LogUploader
import inactivity.InactivityStatus
import inactivity.InactivityMonitor
import inactivity.AvisoDeInactividad
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import app.util.CodeSets
import keys.KeyDecision
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.boot.StartupWaitLambda
import kotlinx.coroutines.CoroutineScope
import app.boot.ShutdownMonitor
import monitor.WorkDelay
import app.boot.ShutdownHooks
import network.ConnectivityCallback
import app.pinlock.PinLockManager
import session.AppVisibility
import app.retry.FlowWaiter
import app.retry.AccountSource
import app.telemetry.Telemetry
import session.AppSessionTracker
import ui.RestartOverlay
import vpn.VpnRepository
import work.AppFlags
import config.DefaultManifestUrl

@AndroidEntryPoint
class MainActivity : GeneratedActivityBase() {

    @Inject lateinit var vpnRepository: VpnRepository
    @Inject lateinit var inactivityMonitor: InactivityMonitor
    @Inject lateinit var pinLockManager: PinLockManager
    @Inject lateinit var weatherRepository: WeatherRepository
    @Inject lateinit var textSizePrefs: TextSizePrefs
    @Inject lateinit var vpnStateHolder: BooleanHolder
    @Inject lateinit var panelConfigRepository: PanelConfigRepository
    @Inject lateinit var resetter: AccountResetter
    @Inject lateinit var gate: InstallPermissionGate
    @Inject lateinit var registrar: InstallPermissionRegistrar
    @Inject lateinit var stateHolder: UpdateStateHolder2
    @Inject lateinit var manager: ApkUpdateManager
    @Inject lateinit var marcasDelCatalogoRepo: MarcasDelCatalogo
    @Inject lateinit var recordingsObserver: BooleanControl
    @Inject lateinit var clientIdLoader: ClientIdLoader
    @Inject lateinit var avisosRepository: AvisosRepository
    @Inject lateinit var accountChecker: AccountChecker
    @Inject lateinit var logShipper: LogUploader
    @Inject lateinit var salidaDeDorviVik: ExitCoordinator

    /**
     * Set from the "etv_crashed" extra in onCreate; it seeds showCrashNotice only when there is no
     * saved instance state.
     */
    private var openedAfterCrash = false
    /**
     * Key code whose ACTION_UP must still be swallowed because its ACTION_DOWN dismissed the
     * screensaver; null when no release is pending.
     */
    private var keyBlockPendingRelease: Int? = null
    /**
     * elapsedRealtime of the last check that checkForUpdates accepted; 0 means no check yet, which
     * always passes the two-second throttle.
     */
    private var lastUpdateCheckAt = 0L
    /**
     * Job launched in onStart; it is cancelled before each relaunch and in onStop, so at most one
     * runs at a time.
     */
    private var updateCheckJob: Job? = null
    /**
     * Coroutine kind 10, started in onStart only outside safe mode and cancelled on every onStart
     * and onStop.
     */
    private var safeModeJob: Job? = null
    /**
     * Set when onCreate relaunches into a clean task and returns early; onDestroy then skips the
     * counter decrement and handler cleanup, because that instance never did the matching setup.
     */
    private var redirectedToCleanTask = false

    /**
     * While true, dispatchKeyEvent consumes every key; the value survives recreation through
     * onSaveInstanceState under "etv_aviso_de_cierre".
     */
    @JvmField val showCrashNotice = mutableStateOf(false)

    /**
     * A field initializer, because AndroidX requires registerForActivityResult to be called before
     * the activity is started.
     */
    private val installerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        androidx.media3.exoplayer.source.mediaparser.a_2(9)
    )

    /**
     * One stored function reference, so onDestroy can compare it by identity with
     * ExitCoordinator.installerHandler and clear only the handler this instance installed.
     */
    private val installerResultHandler: (Intent) -> Boolean = ::lanzarElInstaladorParaResultado

    val _uiState = lazy(MainScreenAction(this, 7))

    /**
     * Starts true; reloadContent and runSafeModeUpdateCheck set it, and runSafeModeUpdateCheck
     * clears it in a finally block.
     */
    val isLoading = mutableStateOf(true)

    /** Whether Back's exit dialog shows on the main screen. */
    val salidaVisible = mutableStateOf(false)

    /**
     * The connection flow's «Activar de nuevo» (the VPN overlay's DefaultVpnState): the account is reset from the
     * activity (MainActivityCallback kind 5), then the app opens again on a cleared task, on the activation keypad.
     */
    val conexionActual: () -> Unit = {
        MainActivityCallback(this, 5).invoke {
            startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    /** The safe-mode update search's retry with back-off (its deadline shows on the safe-mode screen). */
    val themeLazy = lazy { app.retry.ScreenRecovery("modo_seguro") }

    val _secondaryState = lazy(MainScreenAction(this, 8))

    private val exitAction = MainScreenAction(this, 9)

    private val sharedState = lazy(androidx.room.k1_2(16))

    /**
     * Returns true only if launch() returned without throwing; on any exception it logs the
     * message and forgets the session mark, and the caller gets false.
     */
    private fun lanzarElInstaladorParaResultado(intent: Intent): Boolean =
        // Quita los permisos de URI concedidos (lectura, escritura, persistentes y por prefijo).
        runCatching { installerLauncher.launch(intent.setFlags(intent.flags and 0xc3.inv())) }.onFailure {
            Log.e("ETV_UPDATE", "no se pudo abrir la confirmación: " + it.message)
            // Sin confirmación, la marca de la sesión se olvida: su resultado ya no se espera.
            getSharedPreferences("etv_sesion_de_instalacion", MODE_PRIVATE).edit().remove("marca").apply()
        }.isSuccess

    /**
     * Waits for FlowWaiter readiness, then enqueues an update check with no network constraint and
     * no initial delay, unlike checkForUpdates, so it can run right away. It suspends until that
     * request reaches a finished state. isLoading is reset in finally, so it also clears on
     * cancellation or failure.
     */
    suspend fun runSafeModeUpdateCheck() {
        isLoading.value = true
        try {
            FlowWaiter.awaitReady()
            val request = OneTimeWorkRequest.Builder(UpdateCheckWorker::class.java)
                .setInputData(buildUpdateInputData())
                .build()
            val workManager = WorkManager.getInstance(this)
            // REPLACE under its own unique name means a new safe-mode check supersedes any earlier
            // one still queued, without touching "update_check_now".
            workManager.enqueueUniqueWork("update_check_modo_seguro", ExistingWorkPolicy.REPLACE, request)
            // Wait until the safe-mode check has finished; failures here are ignored
            runCatching {
                // first() skips null infos and unfinished states, resuming only on succeeded,
                // failed or cancelled.
                workManager.getWorkInfoByIdFlow(request.id).first { it?.state?.isFinished == true }
            }
        } finally {
            isLoading.value = false
        }
    }

    /**
     * Order matters. Any key-down restarts the inactivity timer unless the monitor is stopped. A
     * key-down that meets the screensaver is consumed and its code remembered, so its matching
     * release is consumed too. After that the crash notice swallows everything, and only then do
     * keys reach super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Captured before restart() so the decision uses the state the key arrived in.
            val screensaverShowing = inactivityMonitor.state.value == InactivityStatus.Warning
            val tracker = inactivityMonitor
            val state = tracker.state
            if (!tracker.stopped) {
                tracker.restart()
            }
            if (screensaverShowing) {
                // Swallow the key that dismissed the screensaver, including its release
                keyBlockPendingRelease = event.keyCode
                return true
            }
        } else if (event.action == KeyEvent.ACTION_UP) {
            val keyCode = event.keyCode
            val pending = keyBlockPendingRelease
            // Only the release of the same key code is consumed; the release of another key falls
            // through to the checks below.
            if (pending != null && keyCode == pending) {
                keyBlockPendingRelease = null
                return true
            }
        }
        if (showCrashNotice.value) {
            val keyCode = event.keyCode
            // Example: pressing a key listed in CodeSets.codes gives TRAGAR on the down event and
            // CERRAR on the up event. The notice hides on release, and both events are consumed,
            // so the closing key never reaches the screen.
            val decision = if (event.action == KeyEvent.ACTION_UP && CodeSets.codes.contains(keyCode)) {
                KeyDecision.CERRAR
            } else {
                KeyDecision.TRAGAR
            }
            if (decision == KeyDecision.CERRAR) {
                showCrashNotice.value = false
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    @Composable
    fun RestartOverlayIfNeeded() {
        // The overlay is composed only while restartingFlow holds true; it leaves composition when
        // the flow turns false.
        if (RestartManager.restartingFlow.collectAsState().value) {
            RestartOverlay(null)
        }
    }

    /** The activity's overlays, composed last on the main and connection screens. */
    fun Superposiciones(changed: Int, composer: Composer) = composer.componer { RestartOverlayIfNeeded(); AvisoDeInactividad(inactivityMonitor) }

    /** The user's preferences (the restart's handover syncs them). */
    fun userPreferences() = app.flow.UserPreferences(applicationContext)

    /** The update engine's download as the main screen reads it. */
    val descargas by lazy { Descargas(manager, lifecycleScope) }

    /**
     * Shows the loading state before launching coroutine kind 3 on lifecycleScope.
     */
    fun reloadContent() {
        isLoading.value = true
        lifecycleScope.launch(block = MainActivityCoroutine(this, null, 3))
    }

    /**
     * The extra is removed before the task is launched, so the same intent handled again (for
     * example after recreation) does not start PostUpdateTask twice.
     */
    private fun handleUpdateIntent(intent: Intent?) {
        if (intent != null && intent.getBooleanExtra("etv_tras_actualizar", false)) {
            intent.removeExtra("etv_tras_actualizar")
            lifecycleScope.launch(Dispatchers.IO, block = PostUpdateTask(this, null, 3))
        }
    }

    /**
     * Schedules nothing when ShutdownHooks.register returns true. The delay is at least 20 s, and
     * a larger WorkDelay wins: 45000 ms waits 45 s, while 5000 ms still waits 20 s.
     */
    fun scheduleBroadcastCheck() {
        if (ShutdownHooks.INSTANCE.register(MainScreenAction(this, 0))) {
            return
        }
        val builder = OneTimeWorkRequest.Builder(BroadcastCheckWorker::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInitialDelay(20L, TimeUnit.SECONDS)
        val delayMs = WorkDelay.currentDelayMs()
        val request = (if (delayMs > 20000L) builder.setInitialDelay(delayMs, TimeUnit.MILLISECONDS) else builder).build()
        // KEEP leaves an already queued broadcast check and its delay as they are instead of
        // restarting it.
        WorkManager.getInstance(this).enqueueUniqueWork("broadcast_check_now", ExistingWorkPolicy.KEEP, request)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A screen that is not its task's root relaunches a copy of its intent in a cleared task
        // and finishes. It returns before any counting or handler setup.
        if (!isTaskRoot) {
            redirectedToCleanTask = true
            Log.w(
                "ETV_UPDATE",
                "la pantalla no es la ra\u00edz de su tarea (algo viejo debajo): se abre en una tarea limpia"
            )
            startActivity(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
            return
        }
        // Incremented under the shared lock; onDestroy decrements under the same lock and never
        // below zero.
        synchronized(ActiveScreens.lock) {
            ActiveScreens.count++
        }
        ExitCoordinator.installerHandler = installerResultHandler
        // The app's exits (AppExit.exitApp) go through the exit coordinator (MainScreenContent kind 5).
        app.boot.AppExit.exitHandler = MainScreenContent(this, 5, 0)
        WorkDelay.onChange = MainActivityCallback(this, 5)
        val appContext = applicationContext
        // Network monitoring is registered once per process
        if (!ConnectivityTracker.registered) {
            ConnectivityTracker.registered = true
            runCatching {
                val connectivityManager = appContext.applicationContext
                    .getSystemService(ConnectivityManager::class.java)
                if (connectivityManager != null) {
                    // NOT_VPN keeps VPN networks out of what this callback watches.
                    connectivityManager.registerNetworkCallback(
                        NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                            .build(),
                        ConnectivityCallback(1)
                    )
                    // Offline at registration time: offlineSince is stamped with the current
                    // elapsedRealtime.
                    if (!AppEnvironment.isOnline(appContext)) {
                        ConnectivityTracker.offlineSince.value = SystemClock.elapsedRealtime()
                    }
                }
            }
        }
        // The extra is removed after reading, so a later onCreate with the same intent does not
        // show the notice again by itself.
        openedAfterCrash = intent?.getBooleanExtra("etv_crashed", false) == true
        intent?.removeExtra("etv_crashed")

        val restartIntent = intent
        val restartKey = restartIntent?.getStringExtra("etv_reinicio")
        // The restart reason is matched by key against AccountSource entries; a missing or unknown
        // key gives null and no telemetry.
        val reason = AccountSource.entries.firstOrNull { it.key == restartKey }
        if (reason != null) {
            restartIntent?.removeExtra("etv_reinicio")
            // A stored value of 0 or less counts as unknown. Example: requested at 1000 ms and now
            // at 4500 ms logs "reinicio:hecho:<key>:3500"; a negative elapsed time drops the
            // suffix.
            val requestedAt = getSharedPreferences("etv_reinicios", 0).getLong("pedido_ms", 0L)
                .takeIf { it > 0L }
            runCatching {
                val elapsed = requestedAt?.let { System.currentTimeMillis() - it }
                val suffix = elapsed?.takeIf { it >= 0L }?.let { ":$it" } ?: ""
                Telemetry.logAction("reinicio:hecho:" + reason.key + suffix)
            }
        }
        // Runs for every launch intent before the safe-mode branch, and onNewIntent runs it again
        // for new intents.
        ExitCoordinator.run(this, intent)

        // A missing file, a missing key or any exception while reading all count as not in safe
        // mode.
        val safeMode = runCatching {
            applicationContext.getSharedPreferences("etv_modo_seguro", 0).getBoolean("activo", false)
        }.getOrDefault(false)
        if (safeMode) {
            Log.w("ETV_MODO_SEGURO", "abierto: la vc=2000300 se cerraba al arrancar")
            runCatching {
                Telemetry.logAction("modo_seguro:abierto")
            }
            runCatching {
                // Cancels all of the app's WorkManager work, pending update and broadcast checks
                // included.
                WorkManager.getInstance(this).cancelAllWork()
            }
            lifecycleScope.launch(block = MainActivityCoroutine(this, null, 0))
            lifecycleScope.launch(block = MainActivityCoroutine(this, null, 1))
            reloadContent()
            lifecycleScope.launch(block = MainActivityCoroutine(this, null, 11))
            // The return skips the normal path: no crash notice, update intent, scheduled checks
            // or inactivity restart.
            setContent { SafeModeScreen(this) }
            return
        }
        handleUpdateIntent(intent)
        // Saved state takes precedence over the launch extra, so recreation keeps the notice as
        // the user last left it.
        showCrashNotice.value = if (savedInstanceState != null) {
            savedInstanceState.getBoolean("etv_aviso_de_cierre", false)
        } else {
            openedAfterCrash
        }
        lifecycleScope.launch(block = MainActivityCoroutine(this, null, 6))
        checkForUpdates()
        scheduleBroadcastCheck()
        val tracker = inactivityMonitor
        tracker.pausedByStop = false
        tracker.restart()
        lifecycleScope.launch(block = MainActivityCoroutine(this, null, 7))
        registrar.limpiarCopia()
        setContent { MainScreen(this) }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!redirectedToCleanTask) {
            synchronized(ActiveScreens.lock) {
                if (ActiveScreens.count > 0) {
                    ActiveScreens.count--
                }
            }
            // Cleared only if it is still this instance's handler; a newer instance may already
            // have installed its own.
            if (ExitCoordinator.installerHandler === installerResultHandler) {
                ExitCoordinator.installerHandler = null
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        ExitCoordinator.run(this, intent)
        handleUpdateIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("etv_aviso_de_cierre", showCrashNotice.value)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start: it bumps the visibility counter and raises the shared flag that
        // onStop lowers. It also cancels the exit coordinator's stop watch and clears the
        // pending-exit flag.
        AppVisibility.startCount += 1L
        FlowWaiter.stateFlag.value = true
        val salida = salidaDeDorviVik
        salida.stopWatchJob?.cancel()
        salida.stopWatchJob = null
        AppFlags.pendingExit = false
        val tracker = inactivityMonitor
        // Restarts the monitor only when onStop paused it, so a stopped monitor stays stopped.
        if (tracker.pausedByStop) {
            tracker.pausedByStop = false
            tracker.restart()
        }
        runCatching {
            AppSessionTracker.start(this)
        }
        runCatching {
            ShutdownMonitor.heartbeatTask?.cancel(false)
            ShutdownMonitor.heartbeatTask = null
            val preferences = ShutdownMonitor.getPreferences()
            if (preferences != null) {
                runCatching {
                    // The preferences are cleared with commit() on the monitor's executor, not on
                    // the main thread.
                    ShutdownMonitor.executor.value.execute { preferences.edit().clear().commit() }
                }
            }
        }
        safeModeJob?.cancel()
        // Reread on every start, so leaving safe mode takes effect on the next onStart.
        val safeMode = runCatching {
            applicationContext.getSharedPreferences("etv_modo_seguro", 0).getBoolean("activo", false)
        }.getOrDefault(false)
        if (!safeMode) {
            checkForUpdates()
            safeModeJob = lifecycleScope.launch(block = MainActivityCoroutine(this, null, 10))
        }
        updateCheckJob?.cancel()
        // The previous job is cancelled first, so repeated starts do not pile up startup waits.
        updateCheckJob = lifecycleScope.launch(Dispatchers.IO, block = StartupWaitLambda(1, null) as suspend CoroutineScope.() -> Unit)
    }

    override fun onStop() {
        super.onStop()
        FlowWaiter.stateFlag.value = false
        val tracker = inactivityMonitor
        val state = tracker.state
        // pausedByStop is set only for a running monitor. Its job is cancelled and its state
        // forced to Active, so any screensaver warning is cleared while the screen is hidden.
        if (!tracker.stopped) {
            tracker.pausedByStop = true
            tracker.job?.cancel()
            state.value = InactivityStatus.Active
        }
        val salida = salidaDeDorviVik
        // The exit coordinator keeps only a weak reference, so it does not keep this activity
        // alive.
        salida.activityRef = WeakReference(this)
        salida.stopWatchJob?.cancel()
        val exitJob = salida.exitJob
        // A new stop watch is launched only when no exit job is active.
        if (exitJob == null || !exitJob.isActive) {
            salida.stopWatchJob = salida.coroutineScope.launch { salida.stateHolder.N() }
        }
        runCatching {
            AppSessionTracker.initialized = false
            runCatching {
                AppSessionTracker.sessionFile?.delete()
            }
        }
        runCatching {
            ShutdownMonitor.INSTANCE.startMonitor(this)
        }
        updateCheckJob?.cancel()
        safeModeJob?.cancel()
        runCatching {
            (application as? DorviVikApp)?.onMainActivityStopped()
        }
        runCatching {
            // Every stop clears the PIN unlock, so the next time the app is shown it is locked
            // again.
            pinLockManager.unlocked.value = false
        }
    }

    /**
     * Skipped when ShutdownHooks.register returns true, and throttled to once per 2000 ms.
     * Example: with last=10000, now=11500 is skipped and now=12000 proceeds. A debuggable build
     * configures the list with "prueba", any other with "release"; the delay rule matches
     * scheduleBroadcastCheck.
     */
    fun checkForUpdates() {
        if (!ShutdownHooks.INSTANCE.register(MainScreenAction(this, 10))) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val last = lastUpdateCheckAt
            // Throttle repeated checks to once every two seconds
            if (last <= 0L || elapsedRealtime - last >= 2000L) {
                lastUpdateCheckAt = elapsedRealtime
                // A test (debuggable) build takes its updates from the check's manifest host; any other, production's.
                val prueba = (applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ListaDeActualizaciones.configurar(if (prueba) "prueba" else "release", DefaultManifestUrl.URL)
                val inputData = buildUpdateInputData()
                val builder = OneTimeWorkRequest.Builder(UpdateCheckWorker::class.java)
                    .setInputData(inputData)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .setInitialDelay(20L, TimeUnit.SECONDS)
                val delayMs = WorkDelay.currentDelayMs()
                val request = (if (delayMs > 20000L) builder.setInitialDelay(delayMs, TimeUnit.MILLISECONDS) else builder).build()
                val workManager = WorkManager.getInstance(this)
                // Enqueuing happens on IO because it first reads the current state of the unique
                // work.
                lifecycleScope.launch(Dispatchers.IO) { scheduleUpdateCheck(workManager, request) }
            }
        }
    }

    private suspend fun scheduleUpdateCheck(workManager: WorkManager, request: OneTimeWorkRequest) {
        // A failed lookup counts as no existing work, which leads to REPLACE.
        val infos = runCatching {
            workManager.getWorkInfosForUniqueWorkFlow("update_check_now").first()
        }.getOrNull() ?: emptyList()
        // A check that is already running is kept; otherwise it is replaced.
        val policy = if (infos.any { it.state == WorkInfo.State.RUNNING }) {
            ExistingWorkPolicy.KEEP
        } else {
            ExistingWorkPolicy.REPLACE
        }
        workManager.enqueueUniqueWork("update_check_now", policy, request)
    }

    companion object {
        /**
         * Both runSafeModeUpdateCheck and checkForUpdates send this same input: manifest URL,
         * flavor and channel.
         */
        fun buildUpdateInputData(): Data = workDataOf(
            "manifest_url" to DefaultManifestUrl.URL,
            "test_override" to "",
            "flavor" to "genericTv",
            "channel" to "stable",
        )
    }
}

/**
 * The update engine's download as the main screen reads it: its phase, whether an offer
 * is being fetched to be installed when done.
 */
class Descargas(gestor: ApkUpdateManager, scope: CoroutineScope) {
    /**
     * Eagerly starts collecting in the given scope at once and keeps going until that scope ends.
     * The initial value is mapped from the current download value, so readers see the real phase
     * before the first emission.
     */
    val fase: StateFlow<FaseDeDescarga> =
        gestor.downloadFlow.map { FaseDeDescarga.de(it) }.stateIn(scope, SharingStarted.Eagerly, FaseDeDescarga.de(gestor.downloadFlow.value))
    /**
     * True while ModoDeActualizacion.apk finds a value in the update state; it starts as false
     * until the first mapped emission arrives.
     */
    val instalarAlTerminar: StateFlow<Boolean> =
        gestor.updateState.map { ModoDeActualizacion.apk(it) != null }.stateIn(scope, SharingStarted.Eagerly, false)
}
