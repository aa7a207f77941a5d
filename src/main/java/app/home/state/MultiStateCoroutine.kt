/*
 * Runs one of twenty-three unrelated suspend jobs, picked by an integer kind fixed at
 * construction. Each job takes two constructor arguments, and some also take a run-time scope
 * argument, each cast to whatever that job needs. run is the only entry point: it dispatches on
 * kind, casts first, second or scope, and hands them to a private case method, returning its
 * result or Unit. The instance holds no mutable state of its own, so every case reads and writes
 * state on the view models, databases, controllers and flows it is given. A wrong pairing of kind
 * and argument types surfaces as a ClassCastException when run is called, not at construction.
 */
package app.home.state

import android.content.Context
import android.support.v4.media.session.a_2
import android.util.Log
import android.view.View
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.room.RoomDatabase
import androidx.room.g0_2
import androidx.room.o_2
import app.assetstream.AssetStreamLoader
import app.catalog.sync.ViewModelCollector
import app.classification.ManifestRetryLambda
import app.connectivity.DefaultManifestUrl
import app.dimension.ImageScale
import app.dimension.Precision
import app.flow.ClearProfileEditor
import app.frames.FrameProvider
import app.image.ErrorImageState
import app.image.ImageDefaults
import app.image.ImageLoaderCallback
import app.image.ImageLoaderViewModel
import app.image.SuccessImageState
import app.image.request.ErrorResult
import app.image.request.ImageRequest
import app.image.request.ImageResult
import app.image.request.SuccessResult
import app.input.InputPriority
import app.layout.ContentScaleKind
import app.livetv.PeriodicTask
import app.player.PlaybackState
import app.player.PlayerStateCollector
import app.player.PlayerUiState
import app.reconnect.ReconnectController
import app.reconnect.ReconnectOptions
import app.reconnect.ReconnectRequest
import app.retry.ScreenRecovery
import app.runtime.AppHandle
import app.runtime.StateHolder
import app.schedule.NotificationItem
import app.schedule.PortadaBuilder
import coroutines.ScreenController
import coroutines.ScreenDimens
import coroutines.ScreenPipeline
import app.storage.ConnectionBlock
import app.telemetry.Telemetry
import app.ui.view.ChannelTestOption
import app.ui.view.ViewCompositionLookup
import app.vpn.ErrorKind
import vpn.VpnState
import app.vpn2.TunnelController
import app.vpn3.PlaybackSettings
import com.dorvivik.app.tv.R
import com.dorvivik.core.network.cargador.CargadorActionFunction
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.UpdateState
import com.dorvivik.feature.home.HomeViewModel
import com.dorvivik.feature.home.NotificationCenterViewModel
import com.dorvivik.feature.player.PlayerViewModel
import com.dorvivik.feature.splash.InitialLoadViewModel
import com.dorvivik.feature.update.UpdateManager
import com.dorvivik.feature.vpn.presentation.VpnViewModel
import flow.SinkCollector
import flow.StateFlowFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.cancellation.CancellationException

/**
 * Ejecuta uno de varios bloques suspendidos sin relación entre sí, elegido por [kind].
 * `scope` es el receptor del bloque (el ámbito de corrutina o, para las imágenes, la petición).
 */
internal class MultiStateCoroutine(

    private val kind: Int,
    private val first: Any?,
    private val second: Any?
) {
    /**
     * The casts are unchecked at compile time, so each arm relies on the caller passing objects
     * that match that kind. Any kind outside 0 to 21, negative values included, falls into the
     * else arm and starts the endless manifest polling loop.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun run(scope: Any?): Any? = when (kind) {
        0 -> caseHomePrograms(
            first as HomeViewModel,
            second as List<Nothing>
        )
        1 -> caseHomeLogo(first as HomeViewModel, second as ContentRef)
        2 -> caseMarkDismissed(
            first as NotificationCenterViewModel,
            second as NotificationItem
        )
        3 -> caseRoomTransaction(first as RoomDatabase, second as g0_2)
        4 -> caseRoomConnection(
            first as RoomDatabase,
            second as (suspend () -> Any?)
        )
        // Kinds 5, 15 and 16 take one input from scope rather than first; for kind 5, scope must
        // be the ImageRequest itself, not a coroutine scope.
        5 -> caseImageLoad(scope as ImageRequest, second as ImageLoaderViewModel)
        // Kind 19 ignores first entirely.
        8 -> caseCollectPlayerState(first as ScreenRecovery, second as PlayerViewModel)
        9 -> caseCollectInitialLoad(
            first as ScreenRecovery,
            second as InitialLoadViewModel
        )
        10 -> caseCollectScopeUpdates(scope as CoroutineScope, second as UpdateManager)
        11 -> caseRunCargador(
            first as Job,
            second as CargadorActionFunction
        )
        12 -> caseRetryUpdate(
            first as UpdateManager,
            second as (suspend () -> Any?)
        )
        13 -> caseReconnect(first as ReconnectController, second as ReconnectRequest)
        14 -> caseReconnectOptions(
            first as ReconnectController,
            second as ReconnectOptions
        )
        15 -> caseFrameStream(second as FrameProvider, scope as CoroutineScope)
        16 -> caseFlingLoop(second as AssetStreamLoader, scope as CoroutineScope)
        17 -> caseUserInput(
            first as ScreenPipeline,
            second as (suspend (Any?) -> Unit)
        )
        18 -> caseScreenController(
            first as Job,
            second as ScreenController
        )
        19 -> caseVpnState(second as VpnViewModel)
        20 -> caseViewComposition(first as AppHandle, second as View)
        21 -> caseSinkFlow(
            first as SharedFlow<*>,
            second as ChannelTestOption
        )
        else -> caseDefaultManifest(first as Context, second as StateHolder<Boolean>)
    }

    private suspend fun caseHomePrograms(vm: HomeViewModel, list: List<Nothing>) {
        vm.cargarProgramas(list)
    }

    /**
     * Fetches logo and background for ref and builds a cover from them. The cover is stored and
     * preloaded only when it differs from ref and the saved cover still has the same id and kind,
     * so a result that arrives after the saved cover has moved to another item is dropped.
     */
    private suspend fun caseHomeLogo(vm: HomeViewModel, ref: ContentRef) {
        try {
            val (logo, fondo) = vm.logoYFondoDe(ref)
            val built = PortadaBuilder.build(ref, logo, fondo)
            val saved = vm.portadaGuardada.get()
            val savedRef = saved?.first
            if (built != ref && savedRef != null && savedRef.id == ref.id && savedRef.kind == ref.kind) {
                vm.portadaGuardada.set(built)
                vm.precargarImagenesDe(built)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("HomeVM", "portada siguiente sin TMDB: " + e.javaClass.simpleName)
        }
    }

    private suspend fun caseMarkDismissed(
        vm: NotificationCenterViewModel,
        item: NotificationItem,
    ) {
        vm.broadcastRepository.markDismissed(item.id)
    }

    private suspend fun caseRoomTransaction(db: RoomDatabase, g1: g0_2): Any? {
        // useTransaction is false only when the database is both in compatibility mode and already
        // inside a transaction; every other combination gives true.
        val useTransaction = if (!db.inCompatibilityMode() || !db.inTransaction()) true else false
        return db.useConnection(false, UseConnectionBlock(useTransaction, db, null, g1))
    }

    private suspend fun caseRoomConnection(
        db: RoomDatabase,
        body: suspend () -> Any?,
    ): Any? {
        return db.useConnection(false, ConnectionBlock(db, null, body, 1))
    }

    /**
     * The loader state is read once before building, so the request runs on the value held at call
     * time. The request is copied into a builder whose target is a callback bound to vm, and the
     * resolved lifecycle, size resolver and scale are cleared.
     */
    private suspend fun caseImageLoad(request: ImageRequest, vm: ImageLoaderViewModel): Any {
        val value = vm.state.value
        val builder = request.toBuilder()
        builder.target = ImageLoaderCallback(vm)
        builder.resolvedLifecycle = null
        builder.resolvedSizeResolver = null
        builder.resolvedScale = null

        val defined = request.defined
        // The view model's callback becomes the size resolver only when the caller left
        // sizeResolver undefined; an explicit resolver is kept.
        if (defined.sizeResolver == null) {

            builder.sizeResolver = ImageLoaderCallback(vm)
            builder.resolvedLifecycle = null
            builder.resolvedSizeResolver = null
            builder.resolvedScale = null
        }
        // Scale is derived only when the request defined none: content scale FIT_A or FIT_B gives
        // FIT, and any other value gives FILL.
        if (defined.scale == null) {
            val contentScale = vm.contentScale
            val fallback = ImageDefaults.fallback
            builder.scale =
                if (contentScale == ContentScaleKind.FIT_A || contentScale == ContentScaleKind.FIT_B) ImageScale.FIT else ImageScale.FILL
        }
        // Any defined precision other than EXACT becomes INEXACT, so only an explicit EXACT
        // survives.
        if (defined.precision != Precision.EXACT) {

            builder.precision = Precision.INEXACT
        }
        val built = builder.build()

        val res: ImageResult = coroutineScope { value.execute(built) }
        // A success decodes its drawable into a success state. An error decodes its drawable only
        // when one is present, otherwise the error state carries null.
        return when (res) {
            is SuccessResult -> SuccessImageState(vm.decode(res.drawable), res)
            is ErrorResult -> ErrorImageState(res.drawable?.let { vm.decode(it) }, res)
        }
    }

    /**
     * Suspends for as long as recovery.state is collected, passing each value to a
     * PlayerStateCollector bound to vm.
     */
    private suspend fun caseCollectPlayerState(
        recovery: ScreenRecovery,
        vm: PlayerViewModel,
    ) {
        recovery.state.collect(PlayerStateCollector(vm, 8))
    }

    private suspend fun caseCollectInitialLoad(
        recovery: ScreenRecovery,
        vm: InitialLoadViewModel,
    ) {
        recovery.state.collect(ViewModelCollector(vm, 1))
    }

    /**
     * Collects the update manager's scope flow, handing each value to o_2, which is built with the
     * caller's scope and the manager.
     */
    private suspend fun caseCollectScopeUpdates(scope: CoroutineScope, updates: UpdateManager) {
        val flow = updates.scope.stateFlow
        flow.collect(o_2(scope, updates, 10))
    }

    /**
     * The action runs only after job has completed. join also returns when job was cancelled, so
     * the action runs in that case too, unless this coroutine is itself cancelled.
     */
    private suspend fun caseRunCargador(
        job: Job,
        action: CargadorActionFunction,
    ) {
        job.join()
        action.invoke()
    }

    private suspend fun caseRetryUpdate(
        updateManager: UpdateManager,
        block: suspend () -> Any?,
    ) {

        // The retry block gets at most 5 seconds. A timeout yields null, which skips straight to
        // processApk with the current update state.
        val state: UpdateState? = withTimeoutOrNull(5_000L, ManifestRetryLambda(3, null, block))
        if (state != null) {
            val value = updateManager.updateState.value

            val current = ModoDeActualizacion.de(value)
            val incoming = ModoDeActualizacion.de(state)
            // Switches to the server's offer when either its update mode or its APK differs. For
            // example, the same mode with a different APK still counts as a change.
            if (current != incoming || ModoDeActualizacion.apk(value) != ModoDeActualizacion.apk(state)) {
                val info: ApkInfo? = ModoDeActualizacion.apk(state)
                Log.w(
                    "ETV_UPDATE",
                    "«Reintentar»: el servidor ofrece otra (vc=" + (info?.versionCode).toString() + "): se reintenta con esa"
                )
                // pendingVersionCode is set only when the new state carries an APK. The new state
                // is stored and checking is set either way.
                val info1 = ModoDeActualizacion.apk(state)
                if (info1 != null) {
                    updateManager.pendingVersionCode = info1.versionCode
                }
                updateManager.scope.set(state)
                updateManager.checking = true
            }
        }

        // processApk always runs, whether the retry timed out, returned the same offer or returned
        // a new one.
        updateManager.processApk()
    }

    private suspend fun caseReconnect(controller: ReconnectController, req: ReconnectRequest) {
        controller.reconnect(req)
    }

    private suspend fun caseReconnectOptions(controller: ReconnectController, opts: ReconnectOptions) {
        controller.reconnect(opts)
    }

    /**
     * PeriodicTask lives only while the next frame is awaited; finally cancels it whether
     * nextFrame returns, throws or is cancelled.
     */
    private suspend fun caseFrameStream(provider: FrameProvider, scope: CoroutineScope): Any? {
        val job = scope.launch(block = PeriodicTask(2, 4, null))
        return try {
            provider.nextFrame()
        } finally {
            job.cancel(null)
        }
    }

    /**
     * Loops while scope is active, reading one frame per round. Both thresholds are converted to
     * pixels with the loader's current density on every round, so a density change applies from
     * the next frame.
     */
    private suspend fun caseFlingLoop(loader: AssetStreamLoader, scope: CoroutineScope) {
        try {
            while (scope.isActive) {
                val frame = loader.frames.nextFrame()
                val minPx = loader.density.toPx(ScreenDimens.minThreshold)
                val maxPx = loader.density.toPx(ScreenDimens.maxThreshold)
                val pipeline = loader.pipeline
                AssetStreamLoader.fling(loader, pipeline, frame, minPx, maxPx)
            }
        } finally {
            // pending is cleared on every exit, including cancellation or an exception from
            // nextFrame or fling.
            loader.pending = null
        }
    }

    private suspend fun caseUserInput(
        pipeline: ScreenPipeline,
        block: suspend (Any?) -> Unit,
    ) {
        pipeline.withPriority(InputPriority.UserInput, block)
    }

    /**
     * finish is called only after job has completed, in the same join-then-act order as
     * caseRunCargador.
     */
    private suspend fun caseScreenController(job: Job, controller: ScreenController) {
        job.join()
        controller.finish()
    }

    /**
     * Only an enabled VPN whose status is neither Connected nor Connecting opens the auto VPN
     * screen. Every other case, including a disabled VPN, only refreshes the tunnel state, so the
     * repository must be a TunnelController on those paths.
     */
    private suspend fun caseVpnState(vm: VpnViewModel) {
        val value = vm.uiState.value
        if (!value.vpnEnabled) {
            (vm.repository as TunnelController).refreshState()
            return
        }
        val status = value.connectionStatus
        if (status != VpnState.Connected) {
            if (status != VpnState.Connecting) {
                vm.repository.openScreen("pantalla_vpn_auto")
                return
            }
            (vm.repository as TunnelController).refreshState()
            return
        }
        (vm.repository as TunnelController).refreshState()
    }

    /**
     * Collects handle.state until it ends or the coroutine is cancelled. The view's
     * composition-context tag is then cleared only if it still points at this handle, so a handle
     * installed by another caller is left in place.
     */
    private suspend fun caseViewComposition(handle: AppHandle, view: View) {
        try {
            StateFlowFactory.collectWith(handle.state, ClearProfileEditor(2, 6, null))
        } finally {
            if (ViewCompositionLookup.get(view) === handle) {
                view.setTag(R.id.androidx_compose_ui_view_composition_context, null)
            }
        }
    }

    /**
     * Every value goes to a SinkCollector for option. A SharedFlow never completes, so this
     * returns only by cancellation or an exception.
     */
    private suspend fun caseSinkFlow(flow: SharedFlow<*>, option: ChannelTestOption) {
        flow.collect(SinkCollector(option, 5))
    }

    /**
     * Never returns on its own: every 3 seconds it rechecks the default manifest URL and stores
     * the result in state. The loop ends only through cancellation or an exception.
     */
    private suspend fun caseDefaultManifest(context: Context, state: StateHolder<Boolean>) {
        do {
            val enabled = DefaultManifestUrl.check(context)
            state.value = enabled

            val settings = PlaybackSettings.pendingSince
            val booleanValue = state.value
            val settingsFlow = PlaybackSettings.pendingSince
            val value = settingsFlow.value
            // While enabled, pendingSince becomes null. While disabled, next equals the current
            // value, for example 1200 stays 1200, so the write is skipped and the value is left
            // unchanged.
            val next: Long? = if (booleanValue) null else value
            if (next != value) {
                settingsFlow.value = next
            }
            delay(3_000L)
        } while (true)
    }


}
