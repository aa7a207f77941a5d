/*
 * Bundles several unrelated suspended screen tasks into one function object. The private primary
 * constructor stores an integer case and six untyped slots, and each secondary constructor fills
 * some of those slots. When the object is invoked with a coroutine scope, invoke casts the slots
 * back to concrete types and calls the one private method for that case. Each branch reads fixed
 * slots, so a constructor must put every argument in the slot its branch expects. Cases share no
 * state, and each instance runs one task.
 */
package androidx.lifecycle

import activation.ActivationComplete
import activation.ActivationState
import android.content.Context
import android.net.VpnService
import android.util.Log
import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.State
import bootstrap.BootstrapConfig
import bootstrap.BootstrapSource
import com.dorvivik.app.EmitResultAction
import com.dorvivik.app.InitialLoadBlock
import com.dorvivik.app.WhiteLabelController
import com.dorvivik.core.model.UpstreamCredentials
import com.dorvivik.core.network.panel.marca.MarcaBlanca
import com.dorvivik.feature.activation.ActivationSuccessViewModel
import com.dorvivik.feature.search.SearchViewModel
import com.dorvivik.feature.splash.InitialLoadViewModel
import app.searchhistory.AdultContentFilter
import java.util.Objects
import java.util.concurrent.CancellationException
import jobs.LaunchedBlock
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import navigation.NavSection
import navigation.NavSections
import pin.PinManager
import splash.LoadFinished
import app.catalog.sync.DestinoSplash.Activation as RouteActivation
import app.catalog.sync.DestinoSplash.InitialLoad as RouteError
import app.catalog.sync.DestinoSplash.Catalog as RouteHome
import app.catalog.sync.DestinoSplash.CompleteActivation as RouteLogin
import app.catalog.sync.DestinoSplash as SplashRoute
import startup.StartupRunner
import app.telemetry.Telemetry

// Bloques suspendidos de varias pantallas; caseId elige cuál se ejecuta.
class m0_2 private constructor(
    val caseId: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val sixth: Any?
) : suspend (CoroutineScope) -> Unit {

    /**
     * Sets case 0 and puts the lifecycle, target state, outer scope and block in slots third to
     * sixth, leaving first and second null.
     */
    constructor(
        lifecycle: Lifecycle,
        state: Lifecycle.State,
        scope: CoroutineScope,
        block: suspend CoroutineScope.() -> Unit
    ) : this(0, null, null, lifecycle, state, scope, block)

    /**
     * Leaves first null and takes the case from the caller, which fits branches that read slots
     * second to sixth, such as 2, 4 and 9.
     */
    constructor(
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        sixth: Any?,
        caseId: Int
    ) : this(caseId, null, second, third, fourth, fifth, sixth)

    /**
     * Leaves first and second null, which fits branches that read only slots third to sixth, such
     * as 6 and 8.
     */
    constructor(
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        sixth: Any?,
        caseId: Int
    ) : this(caseId, null, null, third, fourth, fifth, sixth)

    /**
     * Fills all six slots with types that fit both the splash branch, case 7, and the PIN branch.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: () -> Unit,
        fourth: Any?,
        fifth: MutableState<*>,
        sixth: MutableState<*>,
        caseId: Int
    ) : this(caseId, first, second, third, fourth, fifth, sixth)

    /**
     * Sets only slot sixth, which is all that cases 1 and 5 read.
     */
    constructor(sixth: Any?, caseId: Int) : this(caseId, null, null, null, null, null, sixth)

    /**
     * Fixes case 10 and leaves slot second null; the duration-scale holder goes into first, where
     * runRecomposer reads it back.
     */
    constructor(
        durationScaleRef: Ref.ObjectRef<*>,
        recomposer: Recomposer,
        owner: LifecycleOwner,
        observer: w1.c3_2,
        view: View
    ) : this(10, durationScaleRef, null, recomposer, owner, observer, view)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        // A slot of the wrong class throws ClassCastException only when its branch runs, because
        // generic arguments go unchecked. Any case not listed, 3 included, falls to the PIN-saving
        // branch.
        when (caseId) {
            0 -> repeatInState(
                third as Lifecycle,
                fourth as Lifecycle.State,
                fifth as CoroutineScope,
                sixth as suspend CoroutineScope.() -> Unit
            )
            1 -> followSavedBrand(scope, sixth as WhiteLabelController)
            2 -> awaitVpnPermission(
                second as ActivationSuccessViewModel,
                third as MutableState<ActivationState?>,
                fourth as MutableState<Boolean>,
                fifth as MutableState<Boolean>,
                sixth as Context
            )
            4 -> syncSelectedSection(
                second as Map<NavSection, Int>,
                third as Animatable<Float, AnimationVector1D>,
                fourth as MutableState<NavSection?>,
                fifth as MutableState<Boolean>,
                sixth as MutableIntState
            )
            5 -> loadAdultCategoryIds(sixth as SearchViewModel)
            6 -> finishInitialLoad(
                scope,
                third as StartupRunner,
                fourth as BootstrapConfig,
                fifth as InitialLoadViewModel,
                sixth as BootstrapSource
            )
            7 -> runSplashDelays(
                first as () -> Unit,
                second as () -> Unit,
                third as () -> Unit,
                fourth as () -> Unit,
                fifth as State<SplashRoute?>,
                sixth as MutableState<Boolean>
            )
            8 -> launchForLatest(
                scope,
                third as Channel<*>,
                fourth as Animatable<*, *>,
                fifth as MutableState<*>,
                sixth as MutableState<*>
            )
            9 -> detectGestures(
                scope,
                second as p1.v_2,
                third as q.y_2,
                fourth as o8.c_2,
                fifth as o8.c_2,
                sixth as a1.k_2
            )
            10 -> runRecomposer(
                scope,
                first as Ref.ObjectRef<w1.x1?>,
                third as Recomposer,
                fourth as LifecycleOwner,
                fifth as w1.c3_2,
                sixth as View
            )
            else -> storePin(
                first as PinManager,
                second as String,
                third as () -> Unit,
                fourth as MutableState<Any?>,
                fifth as MutableState<String?>,
                sixth as MutableIntState
            )
        }
    }

    /**
     * Starting and stopping the block is left to the l0_2 observer, which receives both events,
     * the job holder, the scope, the continuation, a fresh mutex and the block. This method only
     * suspends until that continuation resumes or the coroutine is cancelled, then cleans up.
     */
    private suspend fun repeatInState(
        lifecycle: Lifecycle,
        state: Lifecycle.State,
        outerScope: CoroutineScope,
        block: suspend CoroutineScope.() -> Unit
    ) {
        // DESTROYED is a final state, so suspending here would never end.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        // Compartido con el observador: guarda el trabajo lanzado al alcanzar el estado.
        val launchedJob = Ref.ObjectRef<Job?>()
        var observer: LifecycleObserver? = null
        try {
            suspendCancellableCoroutine<Unit> { continuation ->
                val startWorkEvent = Lifecycle.Event.upTo(state)
                val cancelWorkEvent = Lifecycle.Event.downFrom(state)
                val mutex = Mutex()
                val newObserver = l0_2(
                    startWorkEvent,
                    launchedJob,
                    outerScope,
                    cancelWorkEvent,
                    continuation,
                    mutex,
                    block
                )
                // Assigned before registration so the finally block can always find and remove it.
                observer = newObserver
                lifecycle.addObserver(newObserver)
            }
        } finally {
            // Runs on resume, exception and cancellation alike: any launched block is cancelled
            // and the observer unregistered, so neither outlives this call.
            launchedJob.element?.cancel()
            observer?.let { lifecycle.removeObserver(it) }
        }
    }

    private suspend fun followSavedBrand(scope: CoroutineScope, controller: WhiteLabelController) {
        val panel = controller.marcaBlancaDelPanel
        val saved = Ref.ObjectRef<MarcaBlanca?>()
        // Loading, brand mapping and the main-dispatcher step share one runCatching. A failure in
        // any of them is logged only by its exception class name, and the method still goes on to
        // collect.
        runCatching {
            val guardada = panel.cargarLaGuardada()
            val brand = controller.brandFor(guardada)
            withContext(Dispatchers.Main, EmitResultAction(brand, null, 0))
            // Set last, so saved stays null unless the stored value was both loaded and applied.
            saved.element = guardada
        }.exceptionOrNull()?.let { error ->
            Log.w("ETV_MARCA", "marca guardada: ".concat(error.javaClass.simpleName))
        }
        // collect suspends until the flow completes or the coroutine is cancelled;
        // androidx.room.o_2 receives the saved holder, the scope and the controller.
        panel.guardada.collect(androidx.room.o_2(saved, scope, controller))
    }

    private suspend fun awaitVpnPermission(
        viewModel: ActivationSuccessViewModel,
        activationState: MutableState<ActivationState?>,
        awaitingPermission: MutableState<Boolean>,
        permissionGranted: MutableState<Boolean>,
        context: Context
    ) {
        // Polling starts only once activation has completed, the screen is waiting for permission
        // and the grant is not yet recorded.
        if (activationState.value !is ActivationComplete || !awaitingPermission.value || permissionGranted.value) {
            return
        }
        // Cada 10 s vuelve a preguntar al sistema si aún falta el permiso de VPN.
        while (true) {
            delay(10000L)
            // VpnService.prepare returns null once the app already holds VPN consent. An exception
            // is caught and treated like "not yet granted", so polling goes on.
            val result = runCatching { VpnService.prepare(context) }
            // The first check comes only after the first wait, and the loop ends only here or on
            // cancellation.
            if (result.isSuccess && result.getOrNull() == null) {
                viewModel.onVpnPermissionGranted()
                return
            }
        }
    }

    private suspend fun syncSelectedSection(
        offsets: Map<NavSection, Int>,
        animatable: Animatable<Float, AnimationVector1D>,
        selected: MutableState<NavSection?>,
        active: MutableState<Boolean>,
        index: MutableIntState
    ) {
        val section = selected.value
        if (section != null && active.value) {
            val offset = offsets[section]
            if (offset != null) {
                val target = NavSections.absoluteIndex(section, offset)
                // An index already at the target, or a running animation, leaves everything
                // untouched. For example, with index 3, target 5 and no animation running, the
                // index becomes 5 and the animatable snaps to 5f without animating.
                if (target != index.intValue && !animatable.isRunning) {
                    index.intValue = target
                    animatable.snapTo(target.toFloat())
                }
            }
        }
    }

    // SearchViewModel: carga los ids de categorías adultas de las tablas live, vod y series, una tras otra.
    private suspend fun loadAdultCategoryIds(search: SearchViewModel) {
        // ensureSession runs only when stored credentials exist, and the triple's parts are passed
        // in order.
        val credentials = search.credentialsProvider.load()
        if (credentials != null) {
            search.upstreamRepository.ensureSession(
                UpstreamCredentials(credentials.first, credentials.second, credentials.third)
            )
        }
        // The three reads are independent. A failed read gives its type an empty set and raises
        // catalogoIncompleto, and the remaining reads still run.
        val liveIds = try {
            search.catalogCacheDao.getAllLiveCategories()
                .filter { AdultContentFilter.containsAdultTerm(it.name) }
                .map { it.categoryId }
                .toSet()
        } catch (e: CancellationException) {
            // Rethrown before the generic catch, so a cancelled coroutine stops instead of being
            // reported as an unreadable catalog.
            throw e
        } catch (e: Exception) {
            Log.w("SearchVM", "no se pudo leer 'categorias.canales' del catálogo local: " + e.javaClass.simpleName)
            Telemetry.recordFailure("buscador.categorias.canales", e.javaClass.simpleName)
            search.catalogoIncompleto = true
            null
        }
        // Each set is published as soon as its read ends, so the live ids can already be assigned
        // while vod and series still hold earlier values.
        search.adultLiveCategoryIds = liveIds ?: emptySet()
        val vodIds = try {
            search.catalogCacheDao.getAllVodCategories()
                .filter { AdultContentFilter.containsAdultTerm(it.name) }
                .map { it.categoryId }
                .toSet()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("SearchVM", "no se pudo leer 'categorias.peliculas' del catálogo local: " + e.javaClass.simpleName)
            Telemetry.recordFailure("buscador.categorias.peliculas", e.javaClass.simpleName)
            search.catalogoIncompleto = true
            null
        }
        search.adultVodCategoryIds = vodIds ?: emptySet()
        val seriesIds = try {
            search.catalogCacheDao.getAllSeriesCategories()
                .filter { AdultContentFilter.containsAdultTerm(it.name) }
                .map { it.categoryId }
                .toSet()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("SearchVM", "no se pudo leer 'categorias.series' del catálogo local: " + e.javaClass.simpleName)
            Telemetry.recordFailure("buscador.categorias.series", e.javaClass.simpleName)
            search.catalogoIncompleto = true
            null
        }
        search.adultSeriesCategoryIds = seriesIds ?: emptySet()
        // Normaliza el catálogo antes de marcar las categorías como listas; un fallo aquí se ignora.
        runCatching { search.normalizacionPendiente.ejecutar() }
        // Set only after all three sets and the normalization step, so it means that every adult
        // set has been assigned.
        search.categoriasListas = true
        // Si alguna lectura del catálogo local falló, su conjunto de categorías adultas
        // quedó vacío: se avisa en el estado de la vista.
        search.categoriasIlegibles = search.catalogoIncompleto
        // This method only ever sets catalogoIncompleto to true, so a true value left over from an
        // earlier run also raises the flag.
        if (search.catalogoIncompleto) {
            search._uiState.update { it.copy(categoriasIlegibles = true) }
        }
    }

    private suspend fun finishInitialLoad(
        scope: CoroutineScope,
        runner: StartupRunner,
        config: BootstrapConfig,
        viewModel: InitialLoadViewModel,
        source: BootstrapSource
    ) {
        // The side job is launched in the outer scope before run starts, so both progress
        // together; it is never awaited.
        val sideJob = scope.launch(block = LaunchedBlock(runner, viewModel, null, 9))
        try {
            runner.run(InitialLoadBlock(viewModel, source, null, 6))
        } finally {
            // Cancelled whether run returns or throws. If run throws, the exception propagates and
            // the state update and preload below are skipped.
            sideJob.cancel()
        }
        Objects.toString(config)
        viewModel._state.update { LoadFinished() }
        viewModel.startPreload()
    }

    /**
     * After 200 ms the exiting flag turns on, and after 300 ms more the callback for the current
     * route runs, 500 ms in all.
     */
    private suspend fun runSplashDelays(
        onHome: () -> Unit,
        onActivation: () -> Unit,
        onLogin: () -> Unit,
        onError: () -> Unit,
        route: State<SplashRoute?>,
        exiting: MutableState<Boolean>
    ) {
        if (route.value == null) {
            return
        }
        delay(200L)
        exiting.value = true
        delay(300L)
        // The route is read again after the delays. A change during the 500 ms picks the newer
        // callback, and a route cleared in the meantime calls nothing.
        when (route.value) {
            is RouteHome -> onHome()
            is RouteActivation -> onActivation()
            is RouteLogin -> onLogin()
            is RouteError -> onError()
            null -> Unit
        }
    }

    private suspend fun launchForLatest(
        scope: CoroutineScope,
        channel: Channel<*>,
        animatable: Animatable<*, *>,
        firstState: MutableState<*>,
        secondState: MutableState<*>
    ) {
        // Suspends for each element and ends only when the channel is closed or the coroutine is
        // cancelled.
        for (item in channel) {
            // Si ya hay otro valor en cola se usa el más reciente.
            val latest = channel.tryReceive().getOrNull() ?: item
            // Each launch is fire-and-forget in the outer scope. At most one extra queued value is
            // drained per pass. With three values waiting, the first is skipped, the second is
            // launched and the third starts the next pass.
            scope.launch(block = k0_2(latest, animatable, firstState, secondState, null, 21))
        }
    }

    private suspend fun detectGestures(
        scope: CoroutineScope,
        pointerScope: p1.v_2,
        interaction: q.y_2,
        onPress: o8.c_2,
        onRelease: o8.c_2,
        pointerState: a1.k_2
    ) {
        // The press scope built from the pointer scope goes into the r.x1 block together with the
        // outer scope and all callbacks, and r.d1_2.e is then called with the pointer scope and
        // that block.
        val pressScope = r.r0_2(pointerScope)
        r.d1_2.e(pointerScope, r.x1(scope, interaction, onPress, onRelease, pointerState, pressScope, null))
    }

    private suspend fun runRecomposer(
        scope: CoroutineScope,
        durationScaleRef: Ref.ObjectRef<w1.x1?>,
        recomposer: Recomposer,
        owner: LifecycleOwner,
        observer: w1.c3_2,
        view: View
    ) {
        // Declared outside the try so the finally block can cancel it. It stays null when no
        // duration-scale holder was given.
        var scaleJob: Job? = null
        try {
            val durationScale = durationScaleRef.element
            // With a holder, the flow's current value is handed to durationScale.d.h at once, and
            // LaunchedBlock receives the flow and the holder in a new job.
            scaleJob = if (durationScale != null) {
                val scaleFlow = w1.e3_2.a(view.context.applicationContext)
                durationScale.d.h(scaleFlow.value)
                scope.launch(block = LaunchedBlock(scaleFlow, durationScale, null, 21))
            } else {
                null
            }
            // Suspends while the recomposer runs; returning or throwing from here leads straight
            // to cleanup.
            recomposer.runRecomposeAndApplyChanges()
        } finally {
            // Runs on every exit: the scale job is cancelled and the observer is removed from the
            // owner's lifecycle.
            scaleJob?.cancel()
            owner.lifecycle.removeObserver(observer)
        }
    }

    private suspend fun storePin(
        pinManager: PinManager,
        pin: String,
        onSaved: () -> Unit,
        pendingPin: MutableState<Any?>,
        error: MutableState<String?>,
        failures: MutableIntState
    ) {
        // Only a successful save calls onSaved. A failed save clears the pending entry, sets the
        // error text and counts one more failure, so 2 failures become 3.
        if (pinManager.savePin(pin)) {
            onSaved()
        } else {
            pendingPin.value = null
            error.value = "No se pudo guardar el PIN"
            failures.intValue++
        }
    }
}
