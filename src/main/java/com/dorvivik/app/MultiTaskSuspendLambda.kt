/*
 * Runs one of several suspend tasks, chosen by taskId, and casts the constructor values and the
 * invoke receiver to the types that task needs. Each invoke call dispatches once and returns that
 * task's result, which is Unit for most tasks. The tasks are catalog syncing, a delayed focus
 * request, a live stream lookup, a section offset animation, a request chain, a city search, a
 * recomposer run loop, a playback launch with a recheck, a seek step, two collection starts,
 * back-gesture handling and PIN verification. A wrong runtime type surfaces as a cast failure only
 * when the chosen branch runs.
 */
package com.dorvivik.app

import android.graphics.Bitmap
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import catalog.CatalogEntry
import com.dorvivik.core.model.UpstreamEpisode
import com.dorvivik.feature.epg.LiveTvViewModel
import com.dorvivik.feature.home.settings.ConfiguracionViewModel
import com.dorvivik.feature.player.PlayerViewModel
import details.DetailsUiState
import diagnostics.EventLog
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import media.MediaKind
import monitor.PlaybackMonitor
import pin.PinAccepted
import pin.PinLockedOut
import pin.PinRejected
import pin.PinVerifier
import playback.PlaybackStatus
import playback.SegmentAction
import playback.SkipMode
import playback.SkipSegment
import playback.SkipSegments
import sections.Section
import sections.SectionIndexes
import tasks.PlaybackMonitorTask

// Varias tareas suspend en una sola clase: `taskId` elige cuál se ejecuta y `input`
// es el receptor con el que se invoca (ámbito, flujo o nodo, según la tarea).
class MultiTaskSuspendLambda(
    private val taskId: Int,
    private var state: Any?,
    private val firstArg: Any?,
    private val secondArg: Any?,
    private val thirdArg: Any?,
    private val fourthArg: Any?
) : suspend (Any?) -> Any? {

    /**
     * Every value arrives as Any?, so generic casts such as List<CatalogEntry> check only the raw
     * type; a wrong element type fails later, where the element is used.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(input: Any?): Any? {
        // Any taskId outside 0 to 12, negative values included, falls to the else branch and runs
        // PIN verification.
        return when (taskId) {
            // The receiver must be a CoroutineScope here, because the per-entry tasks are started
            // with async inside it.
            0 -> syncCatalogItems(
                input as CoroutineScope,
                firstArg as List<CatalogEntry>,
                secondArg as j9.i_2,
                thirdArg as CatalogPreloader,
                fourthArg as i5.k_2
            )
            // Ignores the receiver and state and uses only the four constructor arguments.
            1 -> delayedCheck(
                firstArg as DetailsUiState,
                secondArg as UpstreamEpisode?,
                thirdArg as b1.u_2,
                fourthArg as b1.u_2
            )
            // A null thirdArg means no explicit stream id, which switches loadLiveEntity to the
            // history fallback.
            2 -> loadLiveEntity(thirdArg as Int?, fourthArg as LiveTvViewModel)
            // Here state is read as the per-section position map.
            3 -> refreshSections(
                state as Map<Section, Int>,
                firstArg as Section,
                secondArg as Animatable<Float, AnimationVector1D>,
                thirdArg as MutableIntState,
                fourthArg as MutableState<Boolean>
            )
            // The argument order differs from the parameter order: fourthArg is the loader and
            // firstArg the size.
            4 -> runDownloadAndPaint(
                state as s5.i_2,
                fourthArg as i5.k_2,
                firstArg as t5.g,
                secondArg as i5.c_2,
                thirdArg as Bitmap?
            )
            5 -> searchCitiesFlow(thirdArg as ConfiguracionViewModel, fourthArg as String)
            // firstArg is not used by this task.
            6 -> recomposeLoop(
                input as CoroutineScope,
                secondArg as k0.a2_2,
                thirdArg as k0.z1_2,
                fourthArg as k0.x0_2
            )
            // Delegates to a top-level function; state must hold a MutableState of the view state.
            7 -> app.player.autoplayCheck(
                state as MutableState<app.player.ViewState?>,
                firstArg as MutableState<Long?>,
                secondArg as PlayerViewModel,
                thirdArg as MutableState<Boolean>,
                fourthArg as MutableLongState
            )
            // The receiver scope hosts the observer job that launchPlayback starts and later
            // cancels.
            8 -> launchPlayback(
                input as CoroutineScope,
                secondArg as PlaybackMonitor,
                thirdArg as PlayerViewModel,
                fourthArg as MediaKind
            )
            // Casting state to non-null Any fails when state is null.
            9 -> seekLoop(state as Any, thirdArg as p.y0_2, fourthArg as p.t1_2)
            // The receiver is cast to r.n1_2, not to a scope.
            10 -> collectRangeTask(
                input as r.n1_2,
                firstArg as r.d2_2,
                secondArg as r.i_2,
                thirdArg as r.d_2,
                fourthArg as Job
            )
            11 -> collectTask(
                input as CoroutineScope,
                firstArg as p1.v_2,
                secondArg as q.y_2,
                thirdArg as a1.k_2,
                fourthArg as r.r0_2
            )
            // The receiver must be a Flow, which collectJobs collects until it completes.
            12 -> collectJobs(
                input as Flow<Any?>,
                firstArg as x3.i_2,
                secondArg as MutableState<List<w3.j_2>>,
                thirdArg as MutableFloatState,
                fourthArg as MutableState<Boolean>
            )
            else -> verifyPinTask(
                state as PinVerifier,
                firstArg as String,
                secondArg as () -> Unit,
                thirdArg as MutableState<String?>,
                fourthArg as MutableIntState
            )
        }
    }

    // taskId=0 — lanza una tarea por entrada (sin repetir clave) y cuenta las que devuelven true.
    @Suppress("UNCHECKED_CAST")
    private suspend fun syncCatalogItems(
        scope: CoroutineScope,
        items: List<CatalogEntry>,
        set: j9.i_2,
        cache: CatalogPreloader,
        client: i5.k_2
    ): Int {
        // distinctBy keeps the first entry for each key, so keys [a, b, a] start only two tasks.
        val unique = items.distinctBy { it.key }
        // awaitAll fails as soon as any child fails; otherwise true results are counted, so [true,
        // false, true] gives 2 and an empty list gives 0.
        return unique.map { item ->
            scope.async(block = CatalogItemTask(set, cache, item, client, null) as suspend CoroutineScope.() -> Boolean)
        }.awaitAll().count { it }
    }

    // taskId=1 — tras 150 ms pide el foco del episodio si hay lista y episodio; si no, el otro.
    private suspend fun delayedCheck(
        uiState: DetailsUiState,
        episode: UpstreamEpisode?,
        defaultFocus: b1.u_2,
        episodeFocus: b1.u_2
    ) {
        // A DetailsUiState that is not ready returns at once, without waiting or requesting focus.
        if (!uiState.isReady) return
        // If the coroutine is cancelled during this wait, no focus request is made.
        delay(150)
        if (uiState.episodes.isNotEmpty() && episode != null) {
            // runCatching swallows any failure of the focus call, so it never propagates to the
            // caller.
            runCatching { b1.u_2.b(episodeFocus) }
        } else {
            runCatching { b1.u_2.b(defaultFocus) }
        }
    }

    // taskId=2 — sin id explícito usa el primero del historial y descarta canales de categorías adultas.
    private suspend fun loadLiveEntity(streamId: Int?, vm: LiveTvViewModel): Any? {
        // With no explicit id and an empty history, the function returns null before any lookup.
        val id = streamId ?: (vm.historial.firstOrNull() ?: return null)
        // A failed lookup becomes null. The category filter applies only to ids taken from
        // history, so an explicit id always passes it.
        return runCatching { vm.cacheDao.getLiveStreamById(id) }.getOrNull()
            ?.takeIf { streamId != null || it.categoryId !in vm.categoriasAdultas }
    }

    private suspend fun refreshSections(
        positions: Map<Section, Int>,
        section: Section,
        offset: Animatable<Float, AnimationVector1D>,
        selectedIndex: MutableIntState,
        animate: MutableState<Boolean>
    ) {
        // A section missing from the map gives position 0 to SectionIndexes.resolve; the resolved
        // index is stored before the offset moves.
        selectedIndex.intValue = SectionIndexes.resolve(section, positions[section] ?: 0)
        if (animate.value) {
            // animateTo suspends for the 260 ms tween unless it is cancelled first; snapTo jumps
            // with no animation.
            offset.animateTo(selectedIndex.intValue.toFloat(), tween(260))
        } else {
            offset.snapTo(selectedIndex.intValue.toFloat())
        }
    }

    private suspend fun runDownloadAndPaint(
        request: s5.i_2,
        imageLoader: i5.k_2,
        size: t5.g,
        eventListener: i5.c_2,
        placeholder: Bitmap?
    ): Any? {
        // Builds the chain at index 0 with the request passed twice; the last flag is true only
        // when a placeholder bitmap exists.
        val chain = n5.i_2(request, imageLoader.i, 0, request, size, eventListener, placeholder != null)
        return chain.b(request)
    }

    // taskId=5 — búsqueda con espera de 300 ms; si falla deja la lista vacía.
    private suspend fun searchCitiesFlow(vm: ConfiguracionViewModel, query: String) {
        // Cancellation during the 300 ms wait leaves both flows untouched.
        delay(300)
        vm._buscandoCiudad.value = true
        val result = try {
            vm.weatherRepository.searchCities(query)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            emptyList()
        }
        vm._ciudades.value = result
        vm._buscandoCiudad.value = false
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun recomposeLoop(
        scope: CoroutineScope,
        recomposer: k0.a2_2,
        frameClock: k0.z1_2,
        parentFrameClock: k0.x0_2
    ) {
        // The job of the receiver scope becomes the recorded runner, and finally compares against
        // it.
        val runnerJob = scope.coroutineContext.job
        // Under the monitor, the stored cause in d is thrown first. Any state ordered at or below
        // ShuttingDown is rejected, and so is a set c. Only then is the job stored in c.
        synchronized(recomposer.b) {
            val closeCause = recomposer.d
            if (closeCause != null) {
                throw closeCause
            }
            if ((recomposer.t.value as k0.x1) <= k0.x1.ShuttingDown) {
                throw IllegalStateException("Recomposer shut down")
            }
            if (recomposer.c != null) {
                throw IllegalStateException("Recomposer already running")
            }
            recomposer.c = runnerJob
            recomposer.u()
        }
        val applyObserver = c0.q_2(recomposer, 2)
        u0.m_2.f(u0.a_2.f)
        // Replaces u0.m_2.g under its monitor with the result of J0 over the observer and the old
        // collection.
        synchronized(u0.m_2.b) {
            u0.m_2.g = d8.n_2.J0(applyObserver, u0.m_2.g as Collection<*>)
        }
        // unregister.c() runs in finally, so the observer is removed on every exit path.
        val unregister = androidx.media3.common.o_2(applyObserver, 13)
        val info = recomposer.w
        // Añade la info al conjunto global; reintenta si otro hilo lo cambió entretanto.
        while (true) {
            // The set chains entries by previous and next links. An empty set gets info as both
            // first and last, with no neighbours. Otherwise the old last entry points next to
            // info, info points back to it, and info becomes the new last.
            val current = k0.a2_2.x.value as n0.e_2
            var updated = current as q0.b_2
            val absent = r0.b_2.a
            val links = updated.f
            if (!links.containsKey(info)) {
                if (updated.isEmpty()) {
                    updated = q0.b_2(info, info, links.b(info, q0.a_2(absent, absent)))
                } else {
                    val last = updated.e
                    val lastLinks = links.get(last)!! as q0.a_2
                    updated = q0.b_2(
                        updated.d,
                        info,
                        links.b(last, q0.a_2(lastLinks.a, info)).b(info, q0.a_2(last, absent))
                    )
                }
            }
            // When info is already present, updated is the same object and the loop ends without a
            // compareAndSet. A failed compareAndSet repeats the loop with the fresh value.
            if (current === updated || k0.a2_2.x.compareAndSet(current, updated)) {
                break
            }
        }
        try {
            // The composition list is taken under the lock, but r() is called on each entry after
            // the lock is released.
            val compositions = synchronized(recomposer.b) {
                recomposer.x()
            }
            for (index in 0 until compositions.size) {
                (compositions[index] as k0.w_2).r()
            }
            // coroutineScope suspends until the block and all its children finish, and it rethrows
            // their failure.
            coroutineScope(a0.b_2(frameClock, parentFrameClock, null, 26) as suspend CoroutineScope.() -> Any?)
        } finally {
            unregister.c()
            synchronized(recomposer.b) {
                // c is cleared only if it still holds this run's job, so a different runner's job
                // is left in place.
                if (recomposer.c === runnerJob) {
                    recomposer.c = null
                }
                recomposer.u()
            }
            k0.f1_2.b(recomposer.w)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun launchPlayback(
        scope: CoroutineScope,
        watcher: PlaybackMonitor,
        vm: PlayerViewModel,
        kind: MediaKind
    ) {
        // The observer starts before watching begins, and finally cancels it whether watch returns
        // or throws.
        val observer = scope.launch(
            block = PlaybackMonitorTask(watcher, vm, null, 8) as suspend CoroutineScope.() -> Unit
        )
        try {
            watcher.watch(PlaybackRecheckTask(vm, kind, null, 5))
        } finally {
            observer.cancel()
        }
        // Si el reproductor sigue en error, limpia el error y reintenta la reproducción.
        if (vm._uiState.value.status == PlaybackStatus.ERROR) {
            // Logs under the ETV_PLAYER tag first, then records the event; a failure of EventLog
            // is swallowed so the retry still happens.
            android.support.v4.media.session.a_2.u(
                "Se puede ver otra vez (", kind.name, "): el t\u00edtulo sigue solo", "ETV_PLAYER"
            )
            runCatching { EventLog.record("vod:vuelve_solo:" + kind.name) }
            // update replaces the state atomically, clearing the error flag and message before
            // retryPlayback runs.
            vm._uiState.update { it.copy(errorVisible = false, errorMessage = null) }
            vm.retryPlayback(false)
        }
    }

    private suspend fun seekLoop(target: Any, seekState: p.y0_2, transition: p.t1_2) {
        // velocity starts from p.y0_2.r and is replaced below only when a spec or a positive
        // duration yields another value.
        val velocityBase = p.y0_2.s_3
        var velocity = p.y0_2.r
        val previous = seekState.b.value
        // A new target resets seekState, points the transition at it, and stores the old value
        // through h before b takes the target.
        if (target != previous) {
            p.y0_2.k(seekState)
            seekState.t(0f)
            transition.p(target)
            transition.n(0L)
            seekState.h(previous)
            seekState.b.value = target
        }
        // d is read under the mutex j; when it differs from the target, the branch depends on
        // whether l is Long.MIN_VALUE.
        val lockedTarget = seekState.j.withLock {
            seekState.d
        }
        if (target != lockedTarget) {
            if (seekState.l == Long.MIN_VALUE) {
                k0.y0_2.a(coroutineContext).P(seekState.o)
            } else {
                seekState.p()
            }
            p.y0_2.o(seekState)
        }
        // If c already equals the target, nothing further runs and the trailing calls are skipped.
        if (seekState.c.value == target) {
            return
        }
        val fraction = seekState.h
        // A new animation is built only when g() is below 1 and the current animation is absent or
        // has a spec in b.
        if (fraction.g() < 1f) {
            var animation = seekState.n
            if (animation == null || animation.b != null) {
                val spec = animation?.b
                if (animation != null && spec != null) {
                    velocity = spec.e(animation.a, animation.e, velocityBase, animation.f ?: velocity) as p.k_2
                } else if (animation != null && animation.a != 0L) {
                    val duration = animation.g
                    // The duration is in nanoseconds, and Long.MIN_VALUE falls back to
                    // seekState.f; 500,000,000 gives 0.5 s and a velocity of 2.
                    val seconds = (if (duration == Long.MIN_VALUE) seekState.f else duration) / 1E9f
                    if (!(seconds <= 0f)) {
                        velocity = p.k_2(1f / seconds)
                    }
                }
                if (animation == null) {
                    animation = p.q0_2()
                }
                val start = animation.e
                animation.b = null
                animation.c = false
                animation.d = fraction.g()
                start.e(fraction.g(), 0)
                animation.g = seekState.f
                val total = animation.g
                animation.a = 0L
                animation.f = velocity
                // The remaining time scales with the unfinished part: g() 0.25 and total
                // 400,000,000 give 300,000,000.
                animation.h = ((1.0 - fraction.g()) * total).roundToLong()
                seekState.n = animation
            }
        }
        p.y0_2.m(seekState)
        seekState.h(target)
        p.y0_2.n(seekState)
        seekState.t(0f)
    }

    private suspend fun collectRangeTask(input: r.n1_2, holder: r.d2_2, node: r.i_2, delta: r.d_2, job: Job) {
        // holder.e is set before holder.a runs, so e already holds the D0 result when the two
        // objects are passed in.
        holder.e = r.i_2.D0(node, delta)
        holder.a(b1.m_2(node, job, input, 8), a0.e_2(node, holder, delta, 2))
    }

    private suspend fun collectTask(
        scope: CoroutineScope,
        inputScope: p1.v_2,
        source: q.y_2,
        node: a1.k_2,
        handler: r.r0_2
    ) {
        // The receiver scope, the handler and the node all go into one r.v1_2 object, which is
        // passed to r.d1_2.e together with inputScope.
        r.d1_2.e(inputScope, r.v1_2(scope, source, node, handler, null))
    }

    // taskId=12 — prepara las dos últimas entradas para la transición y al terminar el gesto vuelve atrás.
    private suspend fun collectJobs(
        backEvents: Flow<Any?>,
        navigator: x3.i_2,
        backStack: MutableState<List<w3.j_2>>,
        progress: MutableFloatState,
        inPredictiveBack: MutableState<Boolean>
    ) {
        // With fewer than two entries, entry stays null and progress is left as it was.
        var entry: w3.j_2? = null
        if (backStack.value.size > 1) {
            progress.floatValue = 0f
            entry = backStack.value.lastOrNull()
            // The top entry is passed to navigator.g before the entry beneath it.
            navigator.g(entry!!)
            navigator.g(backStack.value[backStack.value.size - 2])
        }
        try {
            backEvents.collect(d9.z_2(backStack, inPredictiveBack, progress, 3))
            // The size is checked again after collection, and navigator.e receives the top entry
            // captured before collecting.
            if (backStack.value.size > 1) {
                inPredictiveBack.value = false
                navigator.e(entry!!, false)
            }
        } catch (e: CancellationException) {
            if (backStack.value.size > 1) {
                inPredictiveBack.value = false
            }
        }
    }

    private suspend fun verifyPinTask(
        verifier: PinVerifier,
        pin: String,
        onSuccess: () -> Unit,
        message: MutableState<String?>,
        failures: MutableIntState
    ) {
        // The when has no else branch, so any other result type does nothing.
        when (val result = verifier.verify(pin)) {
            PinAccepted -> onSuccess()
            is PinRejected -> {
                val remaining = result.remainingAttempts
                // A count of 1 takes the singular text; 3 gives "quedan 3 intentos".
                message.value = if (remaining == 1) {
                    "PIN incorrecto \u00b7 queda 1 intento"
                } else {
                    "PIN incorrecto \u00b7 quedan " + remaining + " intentos"
                }
                // The failure counter grows on both a rejection and a lockout, and never on
                // acceptance.
                failures.intValue++
            }
            is PinLockedOut -> {
                // The lockout message shows waitSeconds in whole seconds as returned, e.g. "espera
                // 30 s".
                message.value = "Demasiados intentos \u00b7 espera " + result.waitSeconds + " s"
                failures.intValue++
            }
        }
    }
}
