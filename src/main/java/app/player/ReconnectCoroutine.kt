/*
 * Covers three player-side jobs: reporting connection drops, rebuilding the adult-category filters
 * after a catalog sync, and re-checking a blocked connection on a backoff schedule. In the
 * reconnect path, checkReconnect runs runReconnectLoop each time the lifecycle reaches STARTED.
 * The attempt counter and first-run flag live outside that block, so they are shared across
 * restarts. Each round writes uiState, and a value sent on retrySignal cuts any wait short.
 * loadCategoryNames runs a sync task through the gate, rebuilds the category sets only while they
 * are marked unreadable, and then repeats the search.
 */
package app.player

import analytics.AnalyticsLogger
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import catalog.CatalogSyncTask
import com.dorvivik.core.network.cargador.Cargador
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import com.dorvivik.feature.player.PlayerViewModel
import com.dorvivik.feature.search.SearchViewModel
import content.AdultFilter
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.random.Random
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull
import network.TaskGate
import network.jitteredDelay
import recovery.ConnectionChecker
import recovery.PlayerUiState
import recovery.ReconnectState
import searchui.SearchFilter

private suspend fun notifyCuts(
    model: PlayerViewModel,
    variant: TipoDeAviso,
    text: String,
    item: PlaybackItem,
    cargador: Cargador,
    stateName: String
) {
    // Failures while reporting are swallowed.
    runCatching {
        val repository = model.avisos
        val title = item.title
        // A blank title is replaced by a fixed label, so the report never carries an empty name.
        val user = (if (title.isBlank()) "Título" else title)
        repository.notificarCortes(variant, text, user, cargador.getReconexiones(), stateName)
    }
}

private suspend fun loadCategoryNames(
    scope: CoroutineScope,
    gate: TaskGate,
    model: SearchViewModel,
    currentQuery: String,
    filter: SearchFilter
) {
    gate.execute(CatalogSyncTask(scope, model, null))
    if (model.categoriasIlegibles) {
        // This is reset before the three reads so that any failed read sets it back to true. At
        // the end, categoriasIlegibles stays true, and a later call retries the reads.
        model.catalogoIncompleto = false
        model.adultLiveCategoryIds = readCategoryIds(model, "categorias.canales") {
            model.catalogCacheDao.getAllLiveCategories()
                .filter { AdultFilter.isAdultCategory(it.name) }
                .map { it.categoryId }
                .toSet()
        } ?: emptySet()
        model.adultVodCategoryIds = readCategoryIds(model, "categorias.peliculas") {
            model.catalogCacheDao.getAllVodCategories()
                .filter { AdultFilter.isAdultCategory(it.name) }
                .map { it.categoryId }
                .toSet()
        } ?: emptySet()
        model.adultSeriesCategoryIds = readCategoryIds(model, "categorias.series") {
            model.catalogCacheDao.getAllSeriesCategories()
                .filter { AdultFilter.isAdultCategory(it.name) }
                .map { it.categoryId }
                .toSet()
        } ?: emptySet()
        model.categoriasIlegibles = model.catalogoIncompleto
    }
    // Only search again if the query has not changed in the meantime.
    if (model._uiState.value.query == currentQuery) {
        model.lanzarBusqueda(currentQuery, filter)
    }
}

// Reads from the local catalog; on failure logs it, marks the catalog as incomplete and returns null.
private inline fun <T> readCategoryIds(model: SearchViewModel, key: String, read: () -> Set<T>): Set<T>? =
    try {
        read()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("SearchVM", "no se pudo leer '" + key + "' del catálogo local: " + e.javaClass.simpleName)
        AnalyticsLogger.logFailure("buscador." + key, e.javaClass.simpleName)
        model.catalogoIncompleto = true
        null
    }

private suspend fun awaitDragGestures(
    scope: CoroutineScope,
    node: r.j1_2,
    pointerInput: p1.v_2,
    gestureConfig: n2.a_2,
    dragState: b1.m_2,
    startHandler: r.u_2,
    endHandler: r.u_2,
    interactions: h0.j_2
) {
    try {
        val orientation = node.t
        val sharedRef = Ref.ObjectRef<Any?>()
        r.d1_2.e(
            pointerInput,
            r.s_2(endHandler, sharedRef, orientation, gestureConfig, interactions, startHandler, dragState, null)
        )
    } catch (cancellation: CancellationException) {
        // On cancellation, node.x is notified first. The exception is rethrown only when the scope
        // itself is no longer active; otherwise it is absorbed and the function returns normally.
        node.x?.k(r.n_2.a)
        if (!scope.isActive) throw cancellation
    }
}

private suspend fun runReconnectLoop(
    active: Ref.BooleanRef,
    blockedReason: ReconnectState,
    attempts: Ref.IntRef,
    checker: ConnectionChecker,
    uiState: MutableState<PlayerUiState>,
    retrySignal: Channel<Unit>
) {
    // The flag is cleared on the first pass, so the opening wait happens once. After a lifecycle
    // restart, the loop checks at once.
    if (active.element) {
        active.element = false
        // A CADUCADO state always waits 60 seconds; other states use a jittered backoff. Either
        // way, the wait is never below minDelayMs.
        val firstDelay = max(
            if (blockedReason == ReconnectState.CADUCADO) 60_000L
            else jitteredDelay(attempts.element, Random.nextDouble()),
            blockedReason.minDelayMs
        )
        uiState.value = uiState.value.copy(nextCheckMs = System.currentTimeMillis() + firstDelay)
        // Waits out the delay, or less if a retry is signalled.
        withTimeoutOrNull(firstDelay) { retrySignal.receive() }
    }
    while (true) {
        uiState.value = uiState.value.copy(pending = false)
        val result = checker.check(blockedReason)
        // The first check raises attempts from 0 to 1, and the delay after it uses attempts - 1 =
        // 0. The first two waits therefore share backoff index 0, and the index grows by one per
        // check after that.
        attempts.element++
        runCatching {
            val id = blockedReason.source.id
            val count = attempts.element
            val outcome = when (result.ordinal) {
                0 -> "ok"
                1 -> "sigue"
                2 -> "sin_comprobar"
                else -> throw NoWhenBranchMatchedException()
            }
            AnalyticsLogger.logAction("recuperacion:" + id + ":" + count + ":" + outcome)
        }
        val snapshot = System.currentTimeMillis()
        if (result == network.RecoveryResult.SE_HA_ARREGLADO) {
            // Success replaces the whole state, dropping nextCheckMs, and ends the loop. If the
            // lifecycle reaches STARTED again, the block reruns and checks immediately.
            uiState.value = PlayerUiState(lastResult = result, lastCheckMs = snapshot)
            break
        }
        val current = max(
            if (blockedReason == ReconnectState.CADUCADO) 60_000L
            else jitteredDelay(attempts.element - 1, Random.nextDouble()),
            blockedReason.minDelayMs
        )
        // The positional arguments are pending, lastResult, lastCheckMs and nextCheckMs.
        // nextCheckMs tells the UI when the next check is due.
        uiState.value = PlayerUiState(false, result, snapshot, snapshot + current)
        withTimeoutOrNull(current) { retrySignal.receive() }
    }
}

private suspend fun checkReconnect(
    checker: ConnectionChecker?,
    lifecycle: Lifecycle,
    blockedReason: ReconnectState,
    uiState: MutableState<PlayerUiState>,
    retrySignal: Channel<Unit>
) {
    // With no checker, nothing runs. Otherwise this suspends until the lifecycle is destroyed.
    if (checker != null) {
        // These refs are created outside the repeating block, so the counter and flag keep their
        // values when the block is restarted.
        val attempts = Ref.IntRef()
        val active = Ref.BooleanRef()
        active.element = true
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            runReconnectLoop(active, blockedReason, attempts, checker, uiState, retrySignal)
        }
    }
}
