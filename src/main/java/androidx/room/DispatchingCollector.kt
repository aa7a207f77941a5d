// AbortFlowException is internal to kotlinx.coroutines but is needed to stop the upstream flow.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package androidx.room

import androidx.collection.MutableObjectList
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.datastore.preferences.core.Preferences
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.model.WorkSpec
import com.dorvivik.app.EmitResultAction
import com.dorvivik.app.WhiteLabelController
import com.dorvivik.core.network.panel.marca.MarcaBlanca
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.UpdateState
import com.dorvivik.feature.home.HomeViewModel
import com.dorvivik.feature.update.ApkUpdateManager
import app.searchhistory.HistoryStoreKt
import app.searchhistory.SearchHistoryRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

// Collector shared by several flows; [type] selects what is done with each emitted value.
class DispatchingCollector(
    @JvmField val originalCollector: Any?,
    @JvmField val otherCollector: Any?,
    @JvmField val type: Int
) : FlowCollector<Any?> {

    /**
     * Swaps the first two arguments: the first becomes otherCollector and the second becomes
     * originalCollector, so callers can pass the downstream collector second.
     */
    constructor(otherCollector: Any?, collector: FlowCollector<*>, type: Int) : this(collector, otherCollector, type)

    /**
     * Fixes type 2 and keeps only anterior (as originalCollector) and controller (as
     * otherCollector); the scope argument is not stored.
     */
    constructor(
        anterior: Ref.ObjectRef<MarcaBlanca?>,
        scope: CoroutineScope,
        controller: WhiteLabelController
    ) : this(anterior, controller, 2)

    /**
     * Shared by types 6 and 10, and type 10 falls to the else branch. Counts of zero or below do
     * nothing in either branch.
     */
    suspend fun emitCount(count: Int) {
        when (type) {
            6 -> {
                if (count > 0) {
                    // The BooleanRef makes START go out at most once: the first positive count
                    // sets it to true, and later positive counts find it already set.
                    val started = otherCollector as Ref.BooleanRef
                    if (!started.element) {
                        started.element = true
                        (originalCollector as FlowCollector<SharingCommand>).emit(SharingCommand.START)
                    }
                }
            }
            else -> {
                if (count > 0) {
                    val sesion = originalCollector as CoroutineScope
                    val ctrl = otherCollector as ApkUpdateManager
                    // runCatching wraps both the state lookup and the reset, so if deriving
                    // ApkInfo from the current download state throws, resetInstallState is skipped
                    // and the failure is swallowed.
                    sesion.runCatching {
                        val info: ApkInfo = ModoDeActualizacion.apk(ctrl.downloadState.value as UpdateState)
                        ctrl.resetInstallState(info)
                    }
                }
            }
        }
    }

    /**
     * Reloads only when the id changes. If holder starts at 0, the sequence 5, 5, 7 updates it
     * twice and triggers two rounds of cargarSeguirViendo and recargarLoQueFalta.
     */
    suspend fun emitId(idNuevo: Long) {
        val vm = otherCollector as HomeViewModel
        val holder = originalCollector as Ref.LongRef
        if (idNuevo == holder.element) return
        holder.element = idNuevo
        vm.cargarSeguirViendo()
        vm.recargarLoQueFalta()
    }

    /**
     * Each branch casts value and both fields to the types it expects, so pairing a type with the
     * wrong constructor arguments fails with ClassCastException. Any type not listed is routed to
     * the constraints listener.
     */
    override suspend fun emit(value: Any?) {
        when (type) {
            0 -> {
                val selected = value as Set<String>
                val collector = originalCollector as FlowCollector<Any?>
                val pool = otherCollector as Array<String>
                // Case-insensitive intersection that keeps the pool's spelling. With pool
                // ["Users", "Posts"] and selected {"USERS"}, the result is {"Users"}.
                val seleccionadas = buildSet {
                    for (table in pool) {
                        for (invalidated in selected) {
                            if (table.equals(invalidated, ignoreCase = true)) add(table)
                        }
                    }
                }
                // Values that match no pool entry are dropped rather than emitted as an empty set.
                if (seleccionadas.isNotEmpty()) collector.emit(seleccionadas)
            }
            1 -> {
                val interaction = value as Interaction
                val target = otherCollector as c0.m_2
                val active = originalCollector as MutableObjectList<Interaction>
                // Start events are recorded, and end events remove their paired start. Any other
                // Interaction kind leaves the list unchanged but still causes flags to be
                // recomputed.
                when (interaction) {
                    is HoverInteraction.Enter, is FocusInteraction.Focus, is PressInteraction.Press -> active.add(interaction)
                    is HoverInteraction.Exit -> active.remove(interaction.enter)
                    is FocusInteraction.Unfocus -> active.remove(interaction.focus)
                    is PressInteraction.Release -> active.remove(interaction.press)
                    is PressInteraction.Cancel -> active.remove(interaction.press)
                }
                // Bit flags: 1 focused, 2 hovered, 4 pressed.
                var flags = 0
                // Flags are rebuilt from scratch on every event. With a hover Enter and a Press
                // active, flags = 2 or 4 = 6.
                active.forEach { item ->
                    when (item) {
                        is HoverInteraction.Enter -> flags = flags or 2
                        is FocusInteraction.Focus -> flags = flags or 1
                        is PressInteraction.Press -> flags = flags or 4
                    }
                }
                target.b.h(flags)
            }
            2 -> {
                val paquete = value as MarcaBlanca
                val anterior = originalCollector as Ref.ObjectRef<MarcaBlanca?>
                // Uses equals, so an equal MarcaBlanca emitted again does no work.
                if (paquete != anterior.element) {
                    anterior.element = paquete
                    val controller = otherCollector as WhiteLabelController
                    // A failure in buildBrandInfo becomes a null info, and EmitResultAction still
                    // runs on the Main dispatcher with it.
                    val info = runCatching { controller.buildBrandInfo(paquete) }.getOrNull()
                    withContext(Dispatchers.Main, EmitResultAction(info, null, 1))
                }
            }
            3 -> {
                // If the counter starts at 0, the first value only increments it, and every later
                // value is forwarded, like dropping one element.
                val saltadas = otherCollector as Ref.IntRef
                if (saltadas.element >= 1) (originalCollector as FlowCollector<Any?>).emit(value)
                else saltadas.element++
            }
            // Forwards values while the predicate holds. The first value that fails is not
            // emitted, and the exception stops upstream collection.
            4 -> {
                val predicate = otherCollector as suspend (Any?) -> Boolean
                if (predicate(value)) (originalCollector as FlowCollector<Any?>).emit(value)
                else throw AbortFlowException(this)
            }
            // Values that fail the predicate are ignored, and collection continues.
            5 -> {
                val predicate = originalCollector as suspend (Any?) -> Boolean
                if (predicate(value)) {
                    (otherCollector as Ref.ObjectRef<Any?>).element = value
                    // The match is stored before the throw, so the caller can read it from the
                    // ObjectRef after collection stops.
                    throw AbortFlowException(this)
                }
            }
            6 -> emitCount((value as Number).toInt())
            // Press creates or reuses a view and starts it. Release and Cancel call d on the view
            // held in k, if any. Every other interaction goes to d.b with the scope.
            7 -> {
                val evento = value as Interaction
                val estado = originalCollector as g0.a_2
                if (evento is PressInteraction.Press) {
                    var container = estado.j
                    // Creates the container once and caches it in j, so later presses reuse it.
                    if (container == null) {
                        container = a.a_2.f(estado.i)
                        estado.j = container
                    }
                    val view = container.a(estado)
                    view.b(
                        evento,
                        estado.e,
                        estado.m,
                        estado.n,
                        (estado.g.value as d1.s_2).a_3,
                        (estado.h.value as g0.e_2).d,
                        estado.o
                    )
                    // Stores the view so that a following Release or Cancel reaches the same
                    // instance.
                    estado.k.value = view
                } else if (evento is PressInteraction.Release) {
                    (estado.k.value as g0.i_2?)?.d()
                } else if (evento is PressInteraction.Cancel) {
                    (estado.k.value as g0.i_2?)?.d()
                } else {
                    val scope = otherCollector as CoroutineScope
                    estado.d.b(evento, scope)
                }
            }
            // Press-type events are queued in A while z is false and handled directly through D0
            // once it is true. Other events go to w, which is created on first use.
            8 -> {
                val evento = value as Interaction
                val node = originalCollector as g0.b_2
                if (evento is PressInteraction) {
                    if (node.z) {
                        node.D0(evento)
                    } else {
                        node.A.add(evento)
                    }
                } else {
                    val scope = otherCollector as CoroutineScope
                    var stateLayer = node.w
                    if (stateLayer == null) {
                        stateLayer = g0.n_2(node.s, node.v)
                        v1.j_2.k(node)
                        node.w = stateLayer
                    }
                    stateLayer.b(evento, scope)
                }
            }
            9 -> emitId((value as Number).toLong())
            10 -> emitCount((value as Number).toInt())
            // The collector receives a list for every Preferences value: a missing key, a parse
            // failure, or a null parse result all yield an empty list.
            11 -> {
                val collector = originalCollector as FlowCollector<Any?>
                val prefs = value as Preferences
                val raw = prefs.get(HistoryStoreKt.KEY)
                // runCatching covers both the repository cast and fromJson, and the elvis maps
                // both an exception and a null result to emptyList.
                val items: List<Any?> = if (raw != null) runCatching {
                    val repo = otherCollector as SearchHistoryRepository
                    repo.gson.fromJson<List<Any?>>(raw, repo.listType)
                }.getOrNull() ?: emptyList() else emptyList()
                collector.emit(items)
            }
            else -> (originalCollector as OnConstraintsStateChangedListener)
                .onConstraintsStateChanged(otherCollector as WorkSpec, value as ConstraintsState)
        }
    }
}
