/*
 * Runs one background job of the home screen's view model per loader instance: run picks a routine
 * by kind, and that routine either collects a flow into a HomeCollector tagged with a small index,
 * calls a loading method on the view model, or performs the startup sync. The loader keeps no
 * state of its own; every result reaches the screen through the view model's _uiState, its
 * repositories or the collectors. Kinds 5 and 11 both load continue-watching, and kinds 9 and 20
 * both load just-started. combineCounts starts a fresh kind-21 loader on each combined emission,
 * so the cifras countdown restarts whenever counts or sync flags change.
 */
package app.home.state

import com.dorvivik.core.network.panel.accountinfo.Expiry
import com.dorvivik.core.network.panel.accountinfo.TextosDeCuenta
import com.dorvivik.feature.home.HomeViewModel
import app.flow.MappedFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.map
import app.home.state.HomeCollector as HomeFlowCollector
import app.boot.FirstBootGate
import app.boot.SyncTarget
import app.classification.Gate
import app.classification.SharedFlows
import app.classification.SyncManager
import app.telemetry.Telemetry
import tunnel.TunnelMonitor
import android.util.Log

/**
 * The kind selects the job; any value outside 0 to 21 falls through to combineCounts.
 */
class HomeViewModelLoader(private val viewModel: HomeViewModel, private val kind: Int) {
    suspend fun run() {
        when (kind) {
            0 -> observeSettings()
            1 -> removeStaleStart()
            2 -> observeUiState()
            3 -> observeDevicesClosed()
            4 -> emitStart()
            5 -> loadContinueWatching()
            6 -> loadDevices()
            7 -> refreshWeather()
            8 -> startupSync()
            9 -> loadJustStarted()
            10 -> classifyHome()
            11 -> loadContinueWatching()
            12 -> loadRandomSuggestions()
            13 -> loadFlashCine()
            14 -> loadRecommendedMovies()
            15 -> loadRecommendedSeries()
            16 -> loadDocumentary()
            17 -> loadProgramaTv()
            18 -> observeAccount()
            19 -> observeVpn()
            20 -> loadJustStarted()
            21 -> countdownCifras()
            else -> combineCounts()
        }
    }

    private suspend fun observeSettings() {
        // Reduces settings to present or absent, and distinctUntilChanged means collector 0 sees
        // only changes between those two states.
        viewModel.userSettingsRepository.combineSettings().map { it != null }
            .distinctUntilChanged()
            .collect(HomeFlowCollector(viewModel, 0))
    }

    private suspend fun removeStaleStart() {
        viewModel.quitarDelInicioLoQueYaNoEsta()
    }

    private suspend fun observeUiState() {
        // Consecutive equal values from MappedFlow selector 9 are dropped, so collector 1 runs
        // only when that projection changes.
        MappedFlow(viewModel._uiState, 9)
            .distinctUntilChanged()
            .collect(HomeFlowCollector(viewModel, 1))
    }

    private suspend fun observeDevicesClosed() {
        viewModel.devicesRepository.multiDispositivosCerrado.collect(HomeFlowCollector(viewModel, 2))
    }

    private suspend fun emitStart() {
        // drop(1) skips the first value the shared flow delivers, so collector 3 reacts only to
        // later emissions.
        SharedFlows.sharedZeroFlow.drop(1).collect(HomeFlowCollector(viewModel, 3))
    }

    private suspend fun loadContinueWatching() {
        viewModel.cargarSeguirViendo()
    }

    private suspend fun loadDevices() {
        TunnelMonitor.refresh()
        // Only onSuccess updates the state, so a failed fetch leaves menuDispositivos as it was.
        viewModel.devicesRepository.fetchDevicesPage().onSuccess { page ->
            val dispositivosEnUso = page.limits?.current ?: page.items.size
            val maxDispositivos = page.limits?.max
            viewModel._uiState.update {
                it.copy(menuDispositivos = TextosDeCuenta.dispositivosEnUso(
                    dispositivosEnUso,
                    maxDispositivos
                ))
            }
        }
    }

    private suspend fun refreshWeather() {
        TunnelMonitor.refresh()
        // 900_000 ms is fifteen minutes; any Exception from the refresh is swallowed and the job
        // simply ends.
        try { viewModel.weatherRepository.refreshIfStale(900_000L) } catch (ignored: Exception) {}
    }

    private suspend fun startupSync() {
        // Lowers the priority of whichever thread runs the coroutine at this point.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
        TunnelMonitor.refresh()
        val sync = viewModel.backgroundSyncManager
        // On the first launch after an update, waits 20 seconds before even waiting on the
        // first-boot gate.
        if (sync.primerArranqueTrasActualizar()) delay(20_000)
        FirstBootGate.waitUntilReady()
        try {
            val synced = sync.syncAll {
                // Yields the upstream triple only when user, key and server are all non-null;
                // otherwise the lambda returns null.
                viewModel.credentialsProvider.loadUpstreamConfig()?.let { (usuario, clave, servidor) ->
                    if (usuario != null && clave != null && servidor != null) Triple(usuario, clave, servidor) else null
                }
            }
            if (synced) viewModel.tmdbPreloadLauncher.precargar()
            // Preloading can run twice: once when syncAll reports success, and again when a
            // background comparison is running and the first value of selector 6 is true. first()
            // suspends until that flow emits.
            if (sync.comparandoDeFondo()) {
                if (MappedFlow(sync.alDiaDeFondo, 6).first() as Boolean) {
                    viewModel.tmdbPreloadLauncher.precargar()
                }
            }
            // Background catalog caching starts only when no update is in progress.
            if (!sync.hayActualizacionEnCurso()) {
                viewModel.catalogCacher.startBackgroundCaching()
            }
        } catch (error: Exception) {
            // Any Exception from the steps above is logged at verbose level and sent to telemetry
            // with its class name and message; the sync is not retried here.
            Log.v("HomeVM", "la sincronización de fondo falló entera: ${error.javaClass.simpleName}: ${error.message}")
            Telemetry.logError("home.sync", "${error.javaClass.simpleName}: ${error.message}")
        }
    }

    private suspend fun loadJustStarted() {
        viewModel.loadJustStarted()
    }

    private suspend fun classifyHome() {
        // Classification of "inicio" waits for its turn at the first-boot gate.
        FirstBootGate.waitTurn(SyncTarget.CLASIFICACION)
        viewModel.clasificacion.clasificarDetras("inicio")
    }

    private suspend fun loadRandomSuggestions() {
        viewModel.loadRandomSuggestions()
    }

    private suspend fun loadFlashCine() {
        viewModel.loadFlashCine()
    }

    private suspend fun loadRecommendedMovies() {
        viewModel.loadRecommendedMovies()
    }

    private suspend fun loadRecommendedSeries() {
        viewModel.loadRecommendedSeries()
    }

    private suspend fun loadDocumentary() {
        viewModel.loadDocumentary()
    }

    private suspend fun loadProgramaTv() {
        viewModel.loadProgramaTv()
    }

    private suspend fun observeAccount() {
        viewModel.accountInfoRepository.observeAccountInfo().collect { info ->
            // No account or no expiry reads as Unknown; only a dated expiry gets a day count.
            val expiry = info?.expiry() ?: Expiry.Unknown
            val dias = (expiry as? Expiry.Date)?.let { viewModel.daysUntilExpiration(it.atIso) }
            // Without a dated expiry, the days left are stored as Int.MAX_VALUE rather than null.
            viewModel._uiState.update { it.copy(expiry = expiry, expirationDaysLeft = dias ?: Int.MAX_VALUE) }
        }
    }

    private suspend fun observeVpn() {
        viewModel.vpnRepository.state.collect(HomeFlowCollector(viewModel, 4))
    }

    // Recarga las cifras cada vez que vence el instante que devuelve la carga anterior
    private suspend fun countdownCifras() {
        var expiresAt = viewModel.cargarCifras()
        // The loop ends when cargarCifras returns null.
        while (expiresAt != null) {
            // A deadline already passed is clamped to 0, so the reload comes after just the
            // one-second margin; a deadline 5,000 ms ahead waits 6,000 ms.
            val msRemaining = (expiresAt - System.currentTimeMillis()).coerceAtLeast(0)
            delay(msRemaining + 1_000)
            expiresAt = viewModel.cargarCifras()
        }
    }

    private suspend fun combineCounts() {
        FirstBootGate.waitTurn(SyncTarget.CIFRAS)
        val comparandoVod = viewModel.backgroundSyncManager.comparandoVod
        val cambian = viewModel.backgroundSyncManager.cifrasCambian
        // combine emits only after all three flows have emitted, then on each change. The triple
        // is unused, and collectLatest cancels the running countdown and starts a new kind-21
        // loader, which reloads cifras immediately.
        combine(
            Gate.counterFlow,
            comparandoVod,
            cambian
        ) { counts, comparando, cifras ->
            Triple(counts, comparando, cifras)
        }.collectLatest { HomeViewModelLoader(viewModel, 21).run() }
    }
}
