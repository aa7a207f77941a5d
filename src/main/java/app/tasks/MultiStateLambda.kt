/*
 * Runs one of many suspend bodies chosen by an integer kind, each reading its inputs from the
 * untyped first and second fields and casting them to the types that kind expects. invoke builds a
 * copy of the instance, swapping in the argument or keeping label as the kind requires, then calls
 * invokeSuspend on that copy, which switches on kind. Several kinds register listeners or collect
 * flows and return only when the scope closes or the flow ends. Others update a view model's state
 * flow through compareAndSet retry loops. Most branches return Unit; a few return the value of the
 * call they delegate to.
 */
package app.tasks

import android.util.Log
import app.activation.ActivationCodeTask
import app.anim.AnimationConfig
import app.anim.FloatAnimation
import app.catalog.CatalogItem
import app.catalog.CatalogKind
import app.catalog.CatalogRow
import app.catalog.CatalogUiState
import app.catalog.ContentDetailCollector
import app.catalog.ContentDetailUiState
import app.catalog.DetailHeader
import app.catalog.VerTodosUiState
import app.central.CentralSignals
import app.central.CentralWatcher
import app.constraints.TrackingController
import app.constraints.TrackingListener
import app.flow.ChannelSource
import app.flow.ForwardingCollector
import app.flow.OperatorSource
import app.grid.GridState
import app.listeners.TrackingCloser
import app.logging.WorkLogger
import app.press.PressLayer
import app.press.PressNode
import app.pull.PullRefreshState
import app.state.IndexWriter
import app.state.IndexWriterState
import app.state.MutableValue
import app.state.ValueState
import app.util.TaskUtils
import com.dorvivik.app.hasSeriesCounts
import com.dorvivik.app.MainActivity
import com.dorvivik.app.MainRetryTask
import com.dorvivik.app.MainStateTask
import com.dorvivik.feature.activation.ActivationSuccessViewModel
import com.dorvivik.feature.activation.ActivationViewModel
import com.dorvivik.feature.catalog.CatalogViewModel
import com.dorvivik.feature.catalog.ContentDetailViewModel
import com.dorvivik.feature.catalog.VerTodosViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first

// Suspend bodies of several coroutine lambdas, picked by [kind].
@Suppress("UNCHECKED_CAST")
class MultiStateLambda(
    private val kind: Int,
    // Captured int for kinds 17 and 19.
    @JvmField var label: Int = 0,
    @JvmField var first: Any? = null,
    @JvmField val second: Any? = null,
) {
    // The argument replaces [first] for the kinds that run on it.
    suspend operator fun invoke(argument: Any?): Any? = when (kind) {
        // Each call runs on a fresh instance, so concurrent invocations share no state. These
        // kinds take the argument as [first], and only 17 and 19 keep [label]; all others run
        // with it reset to 0.
        1, 2, 5, 6, 11, 12, 23, 24, 26, 28 -> MultiStateLambda(kind, 0, argument, second)
        // Kinds 17 and 19 keep both label and first, so the captured int and the view model or
        // detail state carry over to the copy.
        17, 19 -> MultiStateLambda(kind, label, first, second)
        else -> MultiStateLambda(kind, 0, first, second)
    }.invokeSuspend()

    @OptIn(InternalCoroutinesApi::class)
    suspend fun invokeSuspend(): Any? {
        // Each branch casts first and second to its own expected types, so a kind paired with
        // values of the wrong types fails with ClassCastException at the cast.
        return when (kind) {
            0 -> {
                // Kind 0 hands the holder and task state to TaskUtils.applyTaskState and returns
                // Unit whatever that call produces.
                TaskUtils.applyTaskState(first as ActivityFlowHolder, second as TaskState)
                Unit
            }
            1 -> {
                val scope = first as ProducerScope<Any?>
                val controller = second as TrackingController
                // Kind 1 runs inside a producer, so the listener is bound to the producer scope
                // that receives its state changes.
                val listener = TrackingListener(controller, scope)
                val tracker = controller.tracker
                // The add, the size check and the start all happen under the tracker's lock, so
                // two listeners registering at once cannot both see size 1 and start tracking
                // twice.
                synchronized(tracker.lock) {
                    if (tracker.listeners.add(listener)) {
                        // Only the first listener triggers a fresh readState and startTracking;
                        // later listeners join a tracker that is already running.
                        if (tracker.listeners.size == 1) {
                            tracker.currentState = tracker.readState()
                            WorkLogger.get()
                            tracker.startTracking()
                        }
                        // Each newly added listener gets the current state at once instead of
                        // waiting for the next change; a listener that add rejects as already
                        // present gets nothing.
                        listener.onStateChanged(tracker.currentState)
                    }
                }
                // Suspends until the producer is closed or cancelled, then TrackingCloser runs
                // with the controller and this listener.
                awaitClose(TrackingCloser(second as TrackingController, listener, 1))
                Unit
            }
            // Kind 2 runs the stored suspend block with the argument as its scope and discards the
            // block's result.
            2 -> {
                (second as suspend (CoroutineScope) -> Any?).invoke(first as CoroutineScope)
                Unit
            }
            3 -> {
                val onRefreshCompleted = second as () -> Unit
                // Kind 3: the finally block makes the completion callback run whether the call on
                // first returns, throws or is cancelled.
                try {
                    (first as androidx.room.v1_2).b() as Set<*>
                } finally {
                    onRefreshCompleted()
                }
                Unit
            }
            4 -> {
                val refresh = first as PullRefreshState
                val animator = refresh.animator
                // Kind 4 suspends until the indicator has animated to 0, and only then hides it
                // and runs the callback.
                animator.animateTo(0.0f)
                refresh.indicator.visible.value = false
                (second as Runnable).run()
                Unit
            }
            5 -> {
                // Kind 5 sends Unit and turns a failed send into a closed ChannelResult carrying
                // the cause, returning that result instead of throwing.
                val outcome = runCatching { (second as SendChannel<Any?>).send(Unit) }
                if (outcome.isFailure) {
                    ChannelResult.closed<Unit>(outcome.exceptionOrNull())
                } else {
                    ChannelResult.success(Unit)
                }
            }
            7 -> {
                // Kinds 7 and 8 differ only in the state type passed and the trailing ints given
                // to MainRetryTask and MainStateTask; collectLatest cancels the running handler
                // whenever updates emits again and returns only when that flow completes.
                val retry = MainRetryTask(2, 0, null)
                val task = MainStateTask(first as MainActivity, second as ValueState, null, 0)
                CentralSignals.updates.collectLatest(
                    androidx.room.p0_2(task, retry, null) as suspend (Any?) -> Unit,
                )
                Unit
            }
            8 -> {
                val retry = MainRetryTask(2, 1, null)
                val task = MainStateTask(first as MainActivity, second as MutableValue, null, 1)
                CentralSignals.updates.collectLatest(
                    androidx.room.p0_2(task, retry, null) as suspend (Any?) -> Unit,
                )
                Unit
            }
            9 -> {
                // Kind 9 waits 300 ms before refreshing the permission gate, then runs the
                // callback once the refresh returns.
                delay(300L)
                (first as ActivationSuccessViewModel).refreshInstallPermissionGate()
                (second as () -> Unit).invoke()
                Unit
            }
            10 -> {
                val vm = first as ActivationViewModel
                // Kind 10 hands the watcher an ActivationCodeTask built from the view model and
                // the string in second.
                vm.vigilanteDelCentral.watch(ActivationCodeTask(vm, second as String, null))
                Unit
            }
            11 -> {
                // Kind 11 forwards every element of the flow into the producer, suspending on send
                // while the channel cannot accept more, until the flow completes.
                val scope = first as ProducerScope<Any?>
                (second as Flow<Any?>).collect { scope.send(it) }
                Unit
            }
            12 -> {
                // Kind 12 collects the shared flow into a collector built around first; collecting
                // a SharedFlow never completes normally, so this returns only through cancellation
                // or an exception.
                val seen = kotlin.jvm.internal.s_2(0)
                (second as SharedFlow<Any?>).collect(
                    androidx.room.o_2(seen, first as FlowCollector<Any?>, 6) as FlowCollector<Any?>,
                )
            }
            // Kinds 13 and 14 invoke first as a suspend function and return its result; kind 14
            // passes the d field of second rather than second itself.
            13 -> (first as suspend (Any?) -> Any?).invoke(second)
            14 -> (first as suspend (Any?) -> Any?).invoke((second as kotlin.jvm.internal.w_2).d)
            15 -> {
                val category = (first as CatalogUiState).category
                val vm = second as CatalogViewModel
                if (category == CatalogKind.ADULTO && vm.getControlParental().isLocked()) {
                    vm.cargar(CatalogKind.TODO)
                    return Unit
                }
                vm.leerContinuar()
                // The seguir list is computed once before the loop, so a retry re-reads only the
                // UI state snapshot and reuses the same list.
                val seguir = vm.seguirDe(category) as List<CatalogItem>
                val uiState = vm._uiState
                // Retries until compareAndSet wins, so a concurrent change to the UI state is
                // merged again rather than overwritten.
                while (true) {
                    val current = uiState.value
                    val rows = current.rows.toMutableList()
                    val seguirIndex = rows.indexOfFirst { it.id == "seguir" }
                    val seguirRow = CatalogRow("seguir", "Seguir viendo", seguir.map { it.id }, seguir)
                    var focused = current.focusedRow
                    // A seguir row with an empty list is removed, and a focus below it moves up by
                    // one: rows top, seguir, peliculas with focus 2 become top, peliculas with
                    // focus 1.
                    if (seguirIndex >= 0 && seguir.isEmpty()) {
                        rows.removeAt(seguirIndex)
                        if (focused > seguirIndex) {
                            focused--
                        }
                    } else if (seguirIndex >= 0) {
                        // An existing seguir row is replaced in place, so the focus stays on the
                        // same row.
                        rows[seguirIndex] = seguirRow
                    } else if (seguir.isNotEmpty()) {
                        // The "seguir" row goes right after a leading "top" row.
                        val position = if (rows.firstOrNull()?.id == "top") 1 else 0
                        // Example: rows top, series with focus 1 become top, seguir, series with
                        // focus 2, still on series; with no rows at all the focus is left alone.
                        rows.add(position, seguirRow)
                        if (current.rows.isNotEmpty() && focused >= position) {
                            focused++
                        }
                    }
                    // Each row except seguir has its items passed through enriquecer; the seguir
                    // row keeps the items exactly as seguirDe returned them.
                    val enriched = rows.map { row ->
                        if (row.id != "seguir") row.copy(items = row.items.map { vm.enriquecer(it) }) else row
                    }
                    // lastRow is at least 0, so coerceIn gets a valid range even with no rows, and
                    // the focus then clamps to 0.
                    val lastRow = (rows.size - 1).coerceAtLeast(0)
                    if (uiState.compareAndSet(
                            current,
                            current.copy(rows = enriched, focusedRow = focused.coerceIn(0, lastRow)),
                        )
                    ) {
                        // enfocarActual runs only after the new state has been published.
                        vm.enfocarActual()
                        break
                    }
                }
                Unit
            }
            // Kind 16 starts the watch with a callback calling hasSeriesCounts; once watch
            // returns, it loads the current category only if no rows are present yet.
            16 -> {
                (first as CentralWatcher).watch { (second as CatalogViewModel).hasSeriesCounts() }
                val ui = (second as CatalogViewModel)._uiState.value
                if (ui.rows.isEmpty()) (second as CatalogViewModel).cargar((second as CatalogViewModel)._uiState.value.category)
                Unit
            }
            // Kind 17 loads the detail with the captured label and the string in second.
            17 -> {
                (first as ContentDetailViewModel).loadDetail(label, second as String)
                Unit
            }
            // Kind 18 collects the watcher's events with a ContentDetailCollector for the view
            // model, suspending for as long as that flow runs.
            18 -> {
                (first as CentralWatcher).events.collect(ContentDetailCollector(second as ContentDetailViewModel, 1))
            }
            19 -> {
                // Kind 19 sets the index to label only when the detail state has items, leaving
                // the index unchanged otherwise.
                if ((first as ContentDetailUiState).items.isNotEmpty()) {
                    ((second as IndexWriter) as IndexWriterState).setIndex(label)
                }
                Unit
            }
            20 -> {
                val gridState = first as GridState
                val state: ValueState = second as MutableValue
                // Integer division rounds the focused index down to a multiple of 9: focus 20
                // gives 20 / 9 = 2, times 9 = 18, and the grid scrolls there.
                val index = (state.value as VerTodosUiState).focusedIndex / 9 * 9
                gridState.scrollTo(index)
                Unit
            }
            21 -> {
                val vm = first as VerTodosViewModel
                // Kind 21 loads items for the given list and merges them into itemsById; for an id
                // already present the loaded item wins, since the right-hand map takes precedence
                // in map plus.
                val leidos = vm.indice.load(
                    vm.esSerie,
                    second as ArrayList<*>,
                ) as List<CatalogItem>
                val ui = vm._ui
                while (true) {
                    val current = ui.value
                    // porId depends only on leidos, so each retry rebuilds the same map and only
                    // the snapshot it merges into changes.
                    val porId = leidos.associateBy { it.id }
                    if (ui.compareAndSet(current, current.copy(itemsById = current.itemsById + porId))) {
                        vm.enfocar()
                        break
                    }
                }
                Unit
            }
            22 -> {
                // Kind 22 waits 300 ms, then fills the header detail only if the header still
                // shows an item with the same id; otherwise the unchanged state is written back. A
                // blank or whitespace-only overview becomes null.
                delay(300L)
                val cabecera = (first as VerTodosViewModel)._cabecera
                val item = second as CatalogItem
                while (true) {
                    val current = cabecera.value
                    var updated = current
                    val shown = current.item
                    if (shown != null && shown.id == item.id) {
                        val overview = item.overview?.trim()?.takeIf { it.isNotEmpty() }
                        updated = current.copy(
                            detail = DetailHeader(item.title, item.id, item.posterUrl, item.backdropUrl, overview),
                        )
                    }
                    // On a lost race the loop re-reads the header, so a switch to a different item
                    // during the wait is seen before writing.
                    if (cabecera.compareAndSet(current, updated)) {
                        break
                    }
                }
                Unit
            }
            // Kinds 23 and 24 hand the producer or collector to the source, which does the
            // collecting.
            23 -> {
                (second as ChannelSource).collectTo(first as ProducerScope<Any?>)
                Unit
            }
            24 -> {
                (second as OperatorSource).collectInto(first as FlowCollector<Any?>)
                Unit
            }
            // Kind 25 collects first into the forwarding collector until first completes.
            25 -> {
                (first as Flow<Any?>).collect(second as ForwardingCollector)
                Unit
            }
            // Kind 26 emits the argument, stored as first, to the collector.
            26 -> {
                (second as FlowCollector<Any?>).emit(first)
                Unit
            }
            // Kind 28 collects the node's interaction stream with a collector built from the node
            // and the scope.
            28 -> {
                val scope = first as CoroutineScope
                val node = second as PressNode
                node.source.interactions.collect(androidx.room.o_2(node, scope, 8) as FlowCollector<Any?>)
                Unit
            }
            else -> {
                // Every kind without a branch above fades the press layer's alpha to 0 using the
                // given animation config.
                val alpha = (first as PressLayer).alpha as FloatAnimation
                alpha.animateTo(0.0f, second as AnimationConfig)
                Unit
            }
        }
    }
}
