/*
 * Packs a receiver and a dispatchId into a zero-argument function whose invoke runs one action
 * picked by the id. Most ids cast the receiver to a view model or activity and call one method on
 * it. Id 1 flushes a FocusInvalidationQueue, sending each queued FocusEventNode its new focus
 * state, and id 5 runs background jobs that are due soon for an DorviVikApp. Each branch casts
 * the receiver without checking, so its type must match the id. The secondary constructor builds
 * an instance for a PlayerViewModel, with the name and signature text that match its id.
 */
package androidx.room

import checks.InlineChecks
import com.dorvivik.app.DorviVikApp
import com.dorvivik.app.MainActivity
import com.dorvivik.feature.catalog.CatalogViewModel
import com.dorvivik.feature.catalog.ContentDetailViewModel
import com.dorvivik.feature.epg.LiveTvViewModel
import com.dorvivik.feature.player.PlayerViewModel
import com.dorvivik.feature.profile.AddDeviceViewModel
import com.dorvivik.feature.profile.DevicesViewModel
import com.dorvivik.feature.profile.DiagnosticoViewModel
import com.dorvivik.feature.splash.InitialLoadViewModel
import com.dorvivik.feature.update.UpdateViewModel
import diagnostics.Breadcrumbs
import events.EventDispatcher
import focus.FocusEventNode
import focus.FocusInvalidationQueue
import focus.FocusRequestState
import focus.FocusStateValue
import focus.FocusTarget
import layout.LayoutTreeNode
import layout.NodeHelpers
import layout.TailNode
import node.ModifierNodeBase
import tasks.CancelByNameTask
import text.TextHelpers
import v4.BackgroundWorkManagerImpl
import work.BackgroundWorkManager

class m0_2(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val dispatchId: Int
) : kotlin.jvm.internal.j_2(arity, flags, owner, receiver, name, signature), () -> Any? {

    /**
     * Arity and flags are 0. Name and signature follow the id: 14 gives onResumeDismiss, 15 gives
     * onResumeContinue, and any other id, including 13 and 16, gives onResumeFromStart, matching
     * what invoke calls for ids 13 to 16.
     */
    constructor(model: PlayerViewModel, dispatchId: Int) : this(
        0,
        model,
        PlayerViewModel::class.java,
        when (dispatchId) {
            14 -> "onResumeDismiss"
            15 -> "onResumeContinue"
            else -> "onResumeFromStart"
        },
        when (dispatchId) {
            14 -> "onResumeDismiss()V"
            15 -> "onResumeContinue()V"
            else -> "onResumeFromStart()V"
        },
        0,
        dispatchId
    )

    /**
     * Always returns Unit. Several ids share one action (3 and 4, 10 and 11, 13 and 16, 19 and 23
     * to 25), and any id outside 0 to 28 reaches UpdateViewModel.cancelarDescarga. A receiver of
     * the wrong type for its id throws ClassCastException at the cast.
     */
    override fun invoke(): Any? {
        when (dispatchId) {
            0 -> q0_2.`_access$onClosed`(receiver as q0_2)
            1 -> {
                val queue = receiver as FocusInvalidationQueue
                val targetNodes = queue.targetNodes
                val eventNodes = queue.eventNodes
                // With an unattached target neither branch below runs, so no node is notified and
                // only the final bookkeeping happens.
                val activeTarget = queue.activeTargetRef.get() as FocusTarget?
                if (activeTarget == null) {
                    // No focused target: every pending event node in the set becomes inactive.
                    val elements = eventNodes.elements
                    val metadata = eventNodes.metadata
                    // Each metadata Long packs eight one-byte slot markers, and the final Long is
                    // never scanned, so lastGroup is size minus 2. With size 4 the scan covers
                    // groups 0 to 2, and with fewer than two Longs it covers nothing.
                    val lastGroup = metadata.size - 2
                    if (lastGroup >= 0) {
                        var group = 0
                        while (true) {
                            var slots = metadata[group]
                            // (~slots << 7) lifts each byte's inverted low bit to that byte's high
                            // bit, so a result byte keeps its high bit only when the slot byte has
                            // its high bit set and its low bit clear. The group is skipped only if
                            // all eight bytes are like that.
                            if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                // count is 8 before lastGroup and 7 at it. With lastGroup 2, group
                                // 0 gives (0 - 2).inv() = 1 and ushr 31 = 0, while group 2 gives
                                // (0).inv() = -1 and ushr 31 = 1. A count below 8 therefore ends
                                // the scan.
                                val count = 8 - ((group - lastGroup).inv() ushr 31)
                                for (slot in 0 until count) {
                                    // A byte below 128 marks a used slot, whose element sits at
                                    // group * 8 + slot, so group 1 slot 3 reads elements[11].
                                    // Shifting by 8 brings the next slot's byte down.
                                    if ((slots and 0xffL) < 128L) {
                                        (elements[(group shl 3) + slot] as FocusEventNode).onFocusEvent(FocusStateValue.Inactive)
                                    }
                                    slots = slots shr 8
                                }
                                if (count != 8) {
                                    break
                                }
                            }
                            if (group == lastGroup) {
                                break
                            }
                            group++
                        }
                    }
                } else if (activeTarget.isAttached) {
                    if (targetNodes.contains(activeTarget)) {
                        activeTarget.invalidateFocus()
                    }
                    val state = activeTarget.resolveFocusState()
                    // The walk requires an attached node; an unattached one goes to
                    // InlineChecks.throwIllegalState before any event is sent.
                    if (!activeTarget.node.isAttached) {
                        InlineChecks.throwIllegalState("visitAncestors called on an unattached node")
                    }
                    var node: ModifierNodeBase? = activeTarget.node
                    var layoutNode: LayoutTreeNode? = NodeHelpers.requireLayoutNode(activeTarget)
                    var focusTargetCount = 0
                    // Event nodes up to the first enclosing focus target get the target's state; those above it see ActiveParent.
                    while (layoutNode != null) {
                        // Layout nodes whose head aggregateKinds has none of the 0x1400 bits are
                        // passed over without walking their chain.
                        if (((layoutNode.nodes.head as ModifierNodeBase).aggregateKinds and 0x1400) != 0) {
                            while (node != null) {
                                val kinds = node.kindSet
                                if ((kinds and 0x1400) != 0) {
                                    if ((kinds and 0x400) != 0) {
                                        focusTargetCount++
                                    }
                                    if (node is FocusEventNode && eventNodes.contains(node)) {
                                        // Each node with bit 0x400 raises focusTargetCount, and
                                        // the walk starts at the target's own node. Event nodes
                                        // met while the count is 0 or 1 get state; once a second
                                        // such node has been passed (count 2), later event nodes
                                        // get ActiveParent.
                                        if (focusTargetCount <= 1) {
                                            node.onFocusEvent(state)
                                        } else {
                                            node.onFocusEvent(FocusStateValue.ActiveParent)
                                        }
                                        // Removing each notified node keeps the scan below from
                                        // also marking it Inactive.
                                        eventNodes.remove(node)
                                    }
                                }
                                node = node.parent
                            }
                        }
                        layoutNode = layoutNode.parentNode()
                        // Each parent layout node is walked from its tail, and the loop ends when
                        // parentNode() returns null.
                        node = layoutNode?.nodes?.tail as TailNode?
                    }
                    // Event nodes not reached while walking the ancestors become inactive.
                    val elements = eventNodes.elements
                    val metadata = eventNodes.metadata
                    val lastGroup = metadata.size - 2
                    if (lastGroup >= 0) {
                        var group = 0
                        while (true) {
                            var slots = metadata[group]
                            if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                val count = 8 - ((group - lastGroup).inv() ushr 31)
                                for (slot in 0 until count) {
                                    if ((slots and 0xffL) < 128L) {
                                        (elements[(group shl 3) + slot] as FocusEventNode).onFocusEvent(FocusStateValue.Inactive)
                                    }
                                    slots = slots shr 8
                                }
                                if (count != 8) {
                                    break
                                }
                            }
                            if (group == lastGroup) {
                                break
                            }
                            group++
                        }
                    }
                }
                // onFlushed runs while both sets still hold this flush's nodes. The sets are
                // emptied afterwards and scheduled is reset last, so the queue can be scheduled
                // again.
                queue.onFlushed.invoke()
                targetNodes.clear()
                eventNodes.clear()
                queue.scheduled = false
            }
            2 -> {
                val request = receiver as FocusRequestState
                // Nothing happens while a request is pending and the target resolves to a state
                // other than Inactive.
                if (request.pendingRequest == null || request.target.resolveFocusState() == FocusStateValue.Inactive) {
                    request.onDone.invoke()
                }
            }
            3 -> (receiver as EventDispatcher).dispatch()
            4 -> (receiver as EventDispatcher).dispatch()
            5 -> {
                // Before installing: cancel the upload-on-exit work and run background jobs due within the next three minutes.
                val app = receiver as DorviVikApp
                // If getInstance throws, manager is null, and the cancel, the jobs and the records
                // below are all skipped.
                val manager: BackgroundWorkManager? = runCatching { BackgroundWorkManagerImpl.getInstance(app) }.getOrNull()
                if (manager != null) {
                    runCatching {
                        val impl = manager as BackgroundWorkManagerImpl
                        val cancelTask = CancelByNameTask(impl, "etv_log_upload_al_salir", true)
                        impl.taskExecutor.execute(cancelTask)
                    }
                    val now = System.currentTimeMillis()
                    var deferredJobs = 0
                    // A job runs only if its work's next run is positive and falls within 180000
                    // ms from now. With now at 1,000,000, a nextRun of 1,150,000 runs the job,
                    // while 1,200,000 or 0 does not.
                    for ((workName, job) in app.deferrableJobs(180000L)) {
                        val nextRun = DorviVikApp.nextScheduledRun(manager, workName)
                        if (nextRun != null) {
                            if (nextRun > 0L && nextRun < now + 180000L) {
                                // Only jobs that return without throwing are counted, and a
                                // failing job does not stop the loop.
                                if (runCatching { job.invoke() }.isSuccess) {
                                    deferredJobs++
                                }
                            }
                        }
                    }
                    // The arguments combine 180000 / 1000 = 180 seconds and the deferredJobs count
                    // with the ETV_UPDATE tag.
                    android.support.v4.media.session.a_2.y(
                        android.support.v4.media.session.a_2.k(
                            180000L / 1000,
                            deferredJobs,
                            "antes de instalar: ",
                            " trabajos de fondo aplazados "
                        ),
                        " s y sin env\u00edo al salir",
                        "ETV_UPDATE"
                    )
                    runCatching {
                        Breadcrumbs.record(TextHelpers.truncate(64, "actualizacion:antes_de_instalar:$deferredJobs"))
                    }
                }
            }
            6 -> (receiver as MainActivity).handleAction()
            7 -> (receiver as CatalogViewModel).cerrarMenu()
            8 -> (receiver as CatalogViewModel).cerrarAviso()
            9 -> (receiver as ContentDetailViewModel).reintentar()
            10 -> (receiver as ContentDetailViewModel).alternarContinuar()
            11 -> (receiver as ContentDetailViewModel).alternarContinuar()
            12 -> (receiver as LiveTvViewModel).cerrarAviso()
            13 -> (receiver as PlayerViewModel).onResumeFromStart()
            14 -> (receiver as PlayerViewModel).onResumeDismiss()
            15 -> (receiver as PlayerViewModel).onResumeContinue()
            16 -> (receiver as PlayerViewModel).onResumeFromStart()
            17 -> (receiver as AddDeviceViewModel).pedirCodigo()
            18 -> (receiver as AddDeviceViewModel).cargarAlEntrar()
            19 -> (receiver as DevicesViewModel).cerrarAviso()
            20 -> (receiver as DevicesViewModel).refresh()
            21 -> (receiver as DevicesViewModel).cancelRevoke()
            22 -> (receiver as DevicesViewModel).confirmRevoke()
            23 -> (receiver as DevicesViewModel).cerrarAviso()
            24 -> (receiver as DevicesViewModel).cerrarAviso()
            25 -> (receiver as DevicesViewModel).cerrarAviso()
            26 -> (receiver as DiagnosticoViewModel).cancelar()
            27 -> (receiver as DiagnosticoViewModel).repetir()
            28 -> (receiver as InitialLoadViewModel).retry()
            else -> (receiver as UpdateViewModel).cancelarDescarga()
        }
        return Unit
    }
}
