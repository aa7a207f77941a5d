/*
 * Packs many unrelated suspend bodies into one SuspendLambda subclass, and an integer kind picks
 * which body runs. create copies the captured fields into a fresh instance and writes the lambda's
 * first parameter into whichever slot that kind reads. invoke builds that copy and starts it, and
 * invokeSuspend runs the chosen body as a nested suspend call on first entry and hands back its
 * outcome on resume. The slots holder, argument, subject and receiver have no fixed meaning: each
 * body casts the slots it reads to its own types, so every constructor call must fill them in the
 * order its body expects.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package androidx.lifecycle

import android.graphics.Rect
import android.support.v4.media.session.DatabaseContexts
import android.util.Log
import android.view.ScrollCaptureSession
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.MutatePriority
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.graphics.toAndroidRect
import androidx.compose.ui.platform.withInfiniteAnimationFrameNanos
import androidx.compose.ui.unit.IntRect
import androidx.room.InvalidationCollector
import androidx.room.TriggerInvalidationTracker
import androidx.room.TriggerSyncBlock
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import backhandler.BackEventQueue
import backhandler.BackGestureState
import capture.ScrollCaptureHandler
import com.dorvivik.app.BringIntoViewScroll
import com.dorvivik.app.ChannelLoadRequest
import com.dorvivik.app.MainActivity
import com.dorvivik.core.model.UpstreamLiveStream
import com.dorvivik.feature.activation.ActivationSuccessViewModel
import com.dorvivik.feature.epg.LiveTvViewModel
import com.dorvivik.feature.splash.InitialLoadViewModel
import com.dorvivik.feature.splash.SplashViewModel
import app.telemetry.PendingItems
import app.telemetry.Telemetry
import focus.FocusTarget
import frames.DurationScaleReader
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.function.Consumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.NO_VALUE
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.internal.DONE
import kotlinx.coroutines.flow.internal.NULL
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import livetv.ChannelLoadWatcher
import app.livetv.LiveCategory
import loading.LoadGuard
import motion.InfiniteFrameStep
import motion.MutationRunner
import motion.PositiveScalePredicate
import motion.SeekToTargetBlock
import motion.SeekableTransition
import player.PlayerUiState
import screens.FocusRestorer
import screens.LifecycleCollectBlock
import scrolling.BringIntoViewNode
import scrolling.BringIntoViewTarget
import scrolling.ScrollAnimationState
import seeking.FractionFrameUpdate

/**
 * Several suspend lambdas merged into one class; [kind] selects which body runs.
 */
class AppCoroutineBlock : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * State-machine position: 0 before the body starts and 1 once it has been launched; any other
     * value makes invokeSuspend throw.
     */
    @JvmField
    var label: Int = 0

    /**
     * Fixed at construction; it drives both the copy rule in create and the dispatch in runBody.
     */
    @JvmField
    val kind: Int

    /**
     * Kinds 5 and 18 receive the invocation's first parameter here in create instead of a captured
     * value.
     */
    @JvmField
    var holder: Any? = null

    /**
     * The only slot declared val, so it is set by a constructor and carried unchanged into every
     * copy.
     */
    @JvmField
    val argument: Any?

    @JvmField
    var subject: Any? = null

    /**
     * For kinds 1, 2, 10, 15, 23, 24 and 25, create overwrites this with the invocation's first
     * parameter; kinds 3, 11, 17, 20 and 21 copy a receiver preset on the template.
     */
    @JvmField
    var receiver: Any? = null

    /**
     * Kind 1 layout: lifecycle goes in holder, state in argument and block in subject; arity 2
     * matches the Function2 shape.
     */
    constructor(
        lifecycle: Lifecycle,
        state: Lifecycle.State,
        block: suspend CoroutineScope.() -> Unit,
        continuation: Continuation<Any?>?,
    ) : super(2, continuation) {
        kind = 1
        holder = lifecycle
        argument = state
        subject = block
    }

    /**
     * Kind 23 layout differs from kind 1: lifecycle goes in subject and the context in holder.
     */
    constructor(
        lifecycle: Lifecycle,
        context: CoroutineContext,
        flow: Flow<*>,
        continuation: Continuation<Any?>?,
    ) : super(2, continuation) {
        kind = 23
        subject = lifecycle
        holder = context
        argument = flow
    }

    /**
     * Kind 0 layout: the mutex goes in argument and the block in holder; the invocation value is
     * never stored.
     */
    constructor(
        mutex: Mutex,
        block: suspend CoroutineScope.() -> Unit,
        continuation: Continuation<Any?>?,
    ) : super(2, continuation) {
        kind = 0
        argument = mutex
        holder = block
    }

    /**
     * General form for kinds whose receiver is captured up front rather than supplied at
     * invocation.
     */
    constructor(
        receiver: Any?,
        subject: Any?,
        holder: Any?,
        argument: Any?,
        continuation: Continuation<Any?>?,
        kind: Int,
    ) : super(2, continuation) {
        this.kind = kind
        this.receiver = receiver
        this.subject = subject
        this.holder = holder
        this.argument = argument
    }

    /**
     * Leaves receiver null so that create can fill it, or so that it stays unused for kinds 7 and
     * 16.
     */
    constructor(
        subject: Any?,
        holder: Any?,
        argument: Any?,
        continuation: Continuation<Any?>?,
        kind: Int,
    ) : super(2, continuation) {
        this.kind = kind
        this.subject = subject
        this.holder = holder
        this.argument = argument
    }

    /**
     * Leaves subject null; kinds 6, 8, 9, 12, 14, 19 and 22 get it from the invocation value in
     * create.
     */
    constructor(
        holder: Any?,
        argument: Any?,
        continuation: Continuation<Any?>?,
        kind: Int,
    ) : super(2, continuation) {
        this.kind = kind
        this.holder = holder
        this.argument = argument
    }

    /**
     * Only argument is captured; kinds 5 and 18 fill holder from the invocation value.
     */
    constructor(
        argument: Any?,
        continuation: Continuation<Any?>?,
        kind: Int,
    ) : super(2, continuation) {
        this.kind = kind
        this.argument = argument
    }

    /**
     * Returns a new instance on every call, so one template can be started any number of times
     * without sharing label or slots; kinds 0, 3, 7, 11, 16, 17, 20 and 21 ignore value.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        val block = when (kind) {
            0 -> AppCoroutineBlock(
                argument as Mutex,
                holder as suspend CoroutineScope.() -> Unit,
                continuation,
            )
            1 -> AppCoroutineBlock(
                holder as Lifecycle,
                argument as Lifecycle.State,
                subject as suspend CoroutineScope.() -> Unit,
                continuation,
            ).also { it.receiver = value }
            // For kind 2 the value is the FlowCollector that observeTables forwards invalidations
            // to.
            2 -> AppCoroutineBlock(subject, holder, argument, continuation, 2).also { it.receiver = value }
            3 -> AppCoroutineBlock(receiver, subject, holder, argument, continuation, 3)
            5 -> AppCoroutineBlock(argument, continuation, 5).also { it.holder = value }
            6 -> AppCoroutineBlock(holder, argument, continuation, 6).also { it.subject = value }
            7 -> AppCoroutineBlock(subject, holder, argument, continuation, 7)
            8 -> AppCoroutineBlock(holder, argument, continuation, 8).also { it.subject = value }
            9 -> AppCoroutineBlock(holder, argument, continuation, 9).also { it.subject = value }
            10 -> AppCoroutineBlock(subject, holder, argument, continuation, 10).also { it.receiver = value }
            11 -> AppCoroutineBlock(receiver, subject, holder, argument, continuation, 11)
            12 -> AppCoroutineBlock(holder, argument, continuation, 12).also { it.subject = value }
            14 -> AppCoroutineBlock(holder, argument, continuation, 14).also { it.subject = value }
            15 -> AppCoroutineBlock(subject, holder, argument, continuation, 15).also { it.receiver = value }
            16 -> AppCoroutineBlock(subject, holder, argument, continuation, 16)
            17 -> AppCoroutineBlock(receiver, subject, holder, argument, continuation, 17)
            18 -> AppCoroutineBlock(argument, continuation, 18).also { it.holder = value }
            19 -> AppCoroutineBlock(holder, argument, continuation, 19).also { it.subject = value }
            20 -> AppCoroutineBlock(receiver, subject, holder, argument, continuation, 20)
            21 -> AppCoroutineBlock(receiver, subject, holder, argument, continuation, 21)
            22 -> AppCoroutineBlock(holder, argument, continuation, 22).also { it.subject = value }
            23 -> AppCoroutineBlock(
                subject as Lifecycle,
                holder as CoroutineContext,
                argument as Flow<*>,
                continuation,
            ).also { it.receiver = value }
            // Any kind without its own branch, including 25, falls to the else branch and is
            // rebuilt as kind 25.
            24 -> AppCoroutineBlock(subject, holder, argument, continuation, 24).also { it.receiver = value }
            else -> AppCoroutineBlock(subject, holder, argument, continuation, 25).also { it.receiver = value }
        }
        return block as Continuation<Unit>
    }

    /**
     * Type-erased Function2 entry point: p2 must be the completion continuation, and the body runs
     * on a fresh copy, never on the template itself.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as AppCoroutineBlock).invokeSuspend(Result.success(Unit))

    /**
     * Setting label to 1 before starting the body means the body's eventual resume lands in branch
     * 1. If the body finishes without suspending, its value is returned directly; otherwise the
     * suspension marker is returned.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                label = 1
                // The body runs as its own suspend function and resumes this continuation when it ends.
                val body: suspend () -> Any? = { runBody() }
                return body.startCoroutineUninterceptedOrReturn(this)
            }
            1 -> {
                // Rethrows a body failure so the completion sees it; otherwise the body's value is
                // passed through.
                result.exceptionOrNull()?.let { throw it }
                return result.getOrNull()
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    /**
     * Every body returns Unit except observeTables, which yields collectInvalidations' result, and
     * hasLiveStreams, which yields a Boolean.
     */
    private suspend fun runBody(): Any? = when (kind) {
        0 -> runLocked()
        1 -> repeatOnMainThread()
        2 -> observeTables(receiver as FlowCollector<Any?>)
        3 -> requestScrollCaptureImage()
        5 -> loadClientCode()
        6 -> resetAccountFromActivity()
        7 -> runPredictiveBack()
        8 -> resetActivation()
        9 -> emitOnClose()
        10 -> applySharingCommand()
        11 -> launchSharing()
        12 -> hasLiveStreams()
        14 -> watchChannelList()
        15 -> runAndReport()
        16 -> flashDisplayModeChange()
        17 -> checkFocusAfterFrames()
        18 -> reportComparisonProgress()
        19 -> resetBeforeActivation()
        20 -> runSplashSequence()
        21 -> animateToTarget()
        22 -> runInfiniteAnimation()
        23 -> collectWhileStarted()
        24 -> animateBringIntoView()
        else -> animateSeek()
    }

    private suspend fun runLocked(): Any? {
        val mutex = argument as Mutex
        val block = holder as suspend CoroutineScope.() -> Unit
        // The block runs inside coroutineScope while the lock is held, so the mutex is released
        // only after every child it launched has finished.
        mutex.withLock {
            coroutineScope { block() }
        }
        return Unit
    }

    private suspend fun repeatOnMainThread(): Any? {
        val scope = receiver as CoroutineScope
        // Dispatchers.Main.immediate runs LifecycleRepeatBlock without a redispatch when already
        // on the main thread; the outer scope stored by create is passed along with the user
        // block.
        withContext(
            Dispatchers.Main.immediate,
            LifecycleRepeatBlock(
                holder as Lifecycle,
                argument as Lifecycle.State,
                scope,
                subject as suspend CoroutineScope.() -> Unit,
                null,
            ) as suspend CoroutineScope.() -> Unit,
        )
        return Unit
    }

    private suspend fun observeTables(collector: FlowCollector<Any?>): Any? {
        val tableIds = holder as IntArray
        val tracker = subject as TriggerInvalidationTracker
        // The finally block unregisters the table ids on completion, failure or cancellation, so
        // each onObserverAdded is paired with one onObserverRemoved.
        return try {
            // The sync block runs on the database context only when adding this observer reports a
            // change in observed tables.
            if (tracker.observedTables.onObserverAdded(tableIds)) {
                val context = DatabaseContexts.get(tracker.database, false)
                withContext(context, TriggerSyncBlock(tracker, null, 0) as suspend CoroutineScope.() -> Unit)
            }
            tracker.invalidatedTables.collectInvalidations(
                InvalidationCollector(Ref.ObjectRef<Any?>(), collector, argument as Array<String>, tableIds, 0),
            )
        } finally {
            tracker.observedTables.onObserverRemoved(tableIds)
        }
    }

    private suspend fun requestScrollCaptureImage(): Any? {
        val handler = receiver as ScrollCaptureHandler
        val session = subject as ScrollCaptureSession
        val rect = holder as Rect
        // The Android Rect is converted edge by edge to an IntRect, and the returned IntRect is
        // converted back before reaching the consumer.
        val captured = handler.requestImage(session, IntRect(rect.left, rect.top, rect.right, rect.bottom))
        (argument as Consumer<Rect>).accept(captured.toAndroidRect())
        return Unit
    }

    private suspend fun loadClientCode(): Any? {
        val scope = holder as ProduceStateScope<String?>
        val activity = argument as MainActivity
        // A failure while loading the id is swallowed and treated as no identity, which leaves the
        // code null.
        val identity = runCatching { activity.identidadDelCliente.loadId() }.getOrNull()
        var code: String? = null
        if (identity != null) {
            val candidate = identity.trim().toString().take(8)
            // Example: "  ab12cd34xy" trims and truncates to "ab12cd34", which is 8 alphanumerics,
            // so the code becomes "AB12CD34". For "ab-1" the candidate is rejected and the raw
            // identity is kept untrimmed. Locale.ROOT keeps the uppercasing independent of the
            // device locale.
            val valid = if (candidate.length == 8 && candidate.all { it.isLetterOrDigit() }) candidate else null
            code = valid?.uppercase(Locale.ROOT) ?: identity
        }
        scope.value = code
        return Unit
    }

    private suspend fun resetAccountFromActivity(): Any? {
        val activity = argument as MainActivity
        // A reset failure is swallowed, so the callback and clearSessionInvalid still run in that
        // order.
        runCatching { activity.resetter.resetAccount() }
        (holder as () -> Unit)()
        activity.panelConfigRepository.clearSessionInvalid()
        return Unit
    }

    private suspend fun runPredictiveBack(): Any? {
        // A non-predictive back gesture returns at once without calling onBack.
        if (!(subject as BackGestureState).isPredictiveBack) {
            return Unit
        }
        var completed = false
        val onBack = holder as suspend (Flow<Any?>) -> Unit
        val channel = (argument as BackEventQueue).channel as Channel<Any?>
        // onCompletion sets completed only when the flow terminates, so check fails with its
        // message if onBack returns without collecting the channel to its end; consumeAsFlow
        // allows only one collection.
        onBack(channel.consumeAsFlow().onCompletion { completed = true })
        check(completed) { "You must collect the progress flow" }
        return Unit
    }

    private suspend fun resetActivation(): Any? {
        val viewModel = holder as ActivationSuccessViewModel
        // The keys are removed in order. Any throw stops the remaining removals and is logged,
        // while a failure in deviceIdentityProvider.clear is swallowed separately without logging.
        // The callback runs afterwards in either case.
        try {
            viewModel.secureStore.remove("active_code")
            viewModel.secureStore.remove("active_panel_url")
            viewModel.secureStore.remove("active_code_validated_at_ms")
            viewModel.secureStore.remove("active_intento")
            viewModel.secureStore.remove("service_config")
            viewModel.secureStore.remove("device_public_key")
            runCatching { viewModel.deviceIdentityProvider.clear() }
        } catch (e: Throwable) {
            Log.e("ETV_PROVISIONING", "Reset failed", e)
        }
        (argument as () -> Unit)()
        return Unit
    }

    private suspend fun emitOnClose(): Any? {
        val channelResult = subject as ChannelResult<Any?>
        val lastValue = holder as Ref.ObjectRef<Any?>
        val downstream = argument as FlowCollector<Any?>
        // A successful receive replaces the remembered value, so only the latest one survives
        // until the channel closes.
        if (!channelResult.isFailure) {
            lastValue.element = channelResult.getOrNull()
        }
        // On close, the cause is rethrown if there is one. Otherwise the stored value is emitted
        // once, with the NULL marker mapped back to null, and DONE is stored. Nothing is emitted
        // if the ref is still null.
        if (channelResult.isFailure) {
            channelResult.exceptionOrNull()?.let { throw it }
            val last = lastValue.element
            if (last != null) {
                downstream.emit(if (last === NULL) null else last)
            }
            lastValue.element = DONE
        }
        return Unit
    }

    private suspend fun applySharingCommand(): Any? {
        val state = holder as MutableStateFlow<Any?>
        // Commands arrive through collectLatest, so START's collection is cancelled by whichever
        // command follows. STOP therefore needs no work, and STOP_AND_RESET_REPLAY_CACHE restores
        // the initial value unless it is NO_VALUE, which throws.
        when (receiver as SharingCommand) {
            SharingCommand.START -> (subject as Flow<Any?>).collect(state)
            SharingCommand.STOP -> {}
            SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> {
                val initial = argument
                if (initial === NO_VALUE) {
                    throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
                }
                state.tryEmit(initial)
            }
        }
        return Unit
    }

    private suspend fun launchSharing(): Any? {
        val started = receiver as SharingStarted
        val upstream = subject as Flow<Any?>
        val state = holder as MutableStateFlow<Any?>
        // Eagerly collects at once. Lazily waits for the first subscriber and then collects. Any
        // other strategy maps subscription counts to commands, drops repeated commands and handles
        // each one with kind 10.
        if (started === SharingStarted.Eagerly) {
            upstream.collect(state)
            return Unit
        }
        if (started !== SharingStarted.Lazily) {
            started.command(state.subscriptionCount).distinctUntilChanged().collectLatest(
                AppCoroutineBlock(upstream, state, argument, null, 10) as suspend (SharingCommand) -> Unit,
            )
            return Unit
        }
        state.subscriptionCount.first { it > 0 }
        upstream.collect(state)
        return Unit
    }

    private suspend fun hasLiveStreams(): Any? {
        val viewModel = holder as LiveTvViewModel
        val category = argument as LiveCategory
        // Any failure of the repository call counts as no streams, so the result is false.
        return runCatching {
            viewModel.upstreamRepository.getLiveStreams(category.id).isNotEmpty()
        }.getOrDefault(false)
    }

    private suspend fun watchChannelList(): Any? {
        val guard = holder as LoadGuard
        val viewModel = argument as LiveTvViewModel
        val scope = subject as CoroutineScope
        // Each round runs the guarded channel load with a ChannelLoadWatcher beside it. The
        // watcher is cancelled and loading cleared in finally, whether the load succeeded or
        // threw.
        while (true) {
            val watcher = scope.launch(
                block = ChannelLoadWatcher(guard, viewModel, null, 1) as suspend CoroutineScope.() -> Unit,
            )
            try {
                guard.runExclusive(ChannelLoadRequest(viewModel, null, 4))
            } finally {
                watcher.cancel()
                viewModel._uiState.update { it.copy(loading = false) }
            }
            // A non-empty list on the first check returns immediately and skips the
            // initial-channel selection below.
            if (viewModel._uiState.value.canales.isNotEmpty()) {
                return Unit
            }
            Log.w("LiveTvVM", "Los canales vuelven: la lista se carga sola")
            runCatching { Telemetry.mark("directo:lista_vuelve_sola") }
            viewModel.reintentarCanales()
            // Polls every 200 ms until the retry clears loading. If channels arrived, the loop
            // breaks to the selection step; otherwise another guarded round starts.
            while (viewModel._uiState.value.loading) {
                delay(200L)
            }
            if (viewModel._uiState.value.canales.isNotEmpty()) {
                break
            }
        }
        // An initial channel is chosen only when none is current and a player exists.
        if (viewModel._uiState.value.currentChannel == null && viewModel.exoPlayer != null) {
            viewModel.elegirCanalInicial(null)
        }
        return Unit
    }

    private suspend fun runAndReport(): Any? {
        (subject as suspend () -> Unit)()
        runCatching { Telemetry.report(holder as String, argument as String) }
        return Unit
    }

    private suspend fun flashDisplayModeChange(): Any? {
        val lastMode = subject as MutableState<Any?>
        val playerState = holder as State<PlayerUiState>
        val showChange = argument as MutableState<Boolean>
        val previous = lastMode.value
        lastMode.value = playerState.value.displayMode
        // The mode is recorded on every run, but the flag is raised only when a previous mode
        // existed and differs by identity. Example: null to A gives no flash; A to B sets true,
        // then false after 2200 ms.
        if (previous == null || previous === playerState.value.displayMode) {
            return Unit
        }
        showChange.value = true
        delay(2200L)
        showChange.value = false
        return Unit
    }

    private suspend fun checkFocusAfterFrames(): Any? {
        // Waits two frames so the target has a chance to attach; getValue throws if the key is
        // absent from the map.
        withFrameNanos { }
        withFrameNanos { }
        val targets = receiver as Map<String, FocusTarget>
        if (!targets.getValue(subject as String).isAttached()) {
            // Focus is restored only when the named target is not attached.
            FocusRestorer.restore(holder as List<Any?>, argument as MutableIntState)
        }
        return Unit
    }

    private suspend fun reportComparisonProgress(): Any? {
        val scope = holder as CoroutineScope
        val viewModel = argument as InitialLoadViewModel
        var shown: String? = null
        while (scope.isActive) {
            // The last pending item is read under PendingItems.lock once per second. The view
            // model is updated only when the item changes, at progress 0.5, with "-" when the list
            // is empty.
            val current = synchronized(PendingItems.lock) {
                PendingItems.items.lastOrNull()
            }
            if (current != shown) {
                viewModel.update(0.5f, "comparando: " + (current ?: "-"))
                shown = current
            }
            delay(1000L)
        }
        return Unit
    }

    private suspend fun resetBeforeActivation(): Any? {
        val viewModel = argument as InitialLoadViewModel
        // The failure is logged with its message, and the callback runs whether or not the reset
        // succeeded.
        runCatching { viewModel.accountResetter.resetAccount() }.exceptionOrNull()?.let {
            Log.e("InitialLoad", "Reset antes de activar fall\u00f3: " + it.message)
        }
        (holder as () -> Unit)()
        return Unit
    }

    private suspend fun runSplashSequence(): Any? {
        (subject as MutableState<Boolean>).value = true
        // The flags turn on at 0, 400 and 700 ms and the destination is resolved at 700 ms; the
        // final delay makes the body return at 2500 ms.
        delay(400L)
        (holder as MutableState<Boolean>).value = true
        delay(300L)
        (argument as MutableState<Boolean>).value = true
        (receiver as SplashViewModel).resolveDestination()
        delay(1800L)
        return Unit
    }

    private suspend fun animateToTarget(): Any? {
        val animatable = subject as Animatable<Any?, *>
        val target = receiver
        // An unchanged target returns early, so repeated compositions with the same value do not
        // restart the animation.
        if (target == animatable.targetValue) {
            return Unit
        }
        animatable.animateTo(target, (holder as State<AnimationSpec<Any?>>).value)
        (argument as State<((Any?) -> Unit)?>).value?.invoke(animatable.value)
        return Unit
    }

    private suspend fun runInfiniteAnimation(): Any? {
        val scope = subject as CoroutineScope
        val durationScale = Ref.FloatRef()
        durationScale.element = 1.0f
        // The loop has no exit, so the body ends only through cancellation; each frame step shares
        // durationScale so the check below sees the scale it recorded.
        while (true) {
            withInfiniteAnimationFrameNanos(
                InfiniteFrameStep(
                    holder as MutableState<Any?>,
                    argument as InfiniteTransition,
                    durationScale,
                    scope,
                    1,
                ) as (Long) -> Any?,
            )
            // Animations are paused while the duration scale is zero; wait until it turns positive.
            if (durationScale.element == 0.0f) {
                snapshotFlow(DurationScaleReader(scope, 21) as () -> Any?)
                    .first(PositiveScalePredicate(2, null) as suspend (Any?) -> Boolean)
            }
        }
    }

    private suspend fun collectWhileStarted(): Any? {
        (subject as Lifecycle).repeatOnLifecycle(
            Lifecycle.State.STARTED,
            LifecycleCollectBlock(
                holder as CoroutineContext,
                argument as Flow<Any?>,
                receiver as ProduceStateScope<Any?>,
                null,
                9,
            ) as suspend CoroutineScope.() -> Unit,
        )
        return Unit
    }

    private suspend fun animateBringIntoView(): Any? {
        val node = subject as BringIntoViewNode
        val requests = node.pendingRequests
        // The job of the invocation scope is handed to the scroll so the scroll can observe that
        // coroutine's job.
        val job = (receiver as CoroutineScope).coroutineContext.job
        var cancellation: CancellationException? = null
        try {
            try {
                node.isAnimationRunning = true
                node.scroller.scroll(
                    MutatePriority.Default,
                    BringIntoViewScroll(
                        holder as ScrollAnimationState,
                        node,
                        argument as BringIntoViewTarget,
                        job,
                        null,
                        10,
                    ),
                )
                // On success every pending request is resumed before the finally block runs
                // cancelAll with a null cause.
                requests.resumeAll()
            } catch (e: CancellationException) {
                // The cancellation is kept so waiting requests are cancelled with the same cause,
                // and then rethrown.
                cancellation = e
                throw e
            }
        } finally {
            // Runs on every exit: the running and focus-tracking flags are cleared and any
            // remaining requests are cancelled.
            node.isAnimationRunning = false
            requests.cancelAll(cancellation)
            node.isTrackingFocus = false
        }
        return Unit
    }

    private suspend fun animateSeek(): Any? {
        val target = holder
        val seekable = subject as SeekableTransition
        val currentState = seekable.currentState
        val fraction = seekable.fraction
        // A state that differs from the target is seeked to under mutatorMutex; with no transition
        // there is nothing to seek and the body returns.
        if (currentState.value != target) {
            val transition = seekable.transition ?: return Unit
            MutationRunner.mutate(seekable.mutatorMutex, SeekToTargetBlock(transition, seekable, target, null))
        } else {
            // Integer division truncates to whole milliseconds, for example 1,500,000 ns becomes 1
            // ms.
            val durationMillis = (argument as Transition<*>).totalDurationNanos / 1000000
            val initial = fraction.floatValue
            // The tween length scales with the remaining fraction: 600 ms total at fraction 0.25
            // gives a 150 ms animation down to 0.
            val spec = tween<Float>((fraction.floatValue * durationMillis).toInt())
            animate(
                initial,
                0.0f,
                animationSpec = spec,
                block = FractionFrameUpdate(receiver as CoroutineScope, seekable, target, 18) as (Float, Float) -> Unit,
            )
        }
        return Unit
    }
}
