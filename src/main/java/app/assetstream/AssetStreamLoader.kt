/*
 * Holds either fling-scroll state or an asset-loading setup in the same untyped fields, depending
 * on which constructor built it, and the methods cast those fields back to the type they need. On
 * the fling path, fling feeds the first event and any queued ones into the velocity trackers and
 * works out a directed distance. It then runs the PinMode step under runSerialized, reads the
 * tracked x/y velocity (or makes one up from the distance) and launches a follow-up block on the
 * stop handler's node scope. tryFlingSnap lets a running step wait a bounded time for the next
 * event and restart from it.
 */
package app.assetstream

import android.content.res.AssetManager
import android.os.Build
import androidx.room.m1_2
import factories.ViewSourceFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Serializable
import java.util.concurrent.Executor
import app.coroutines.CoroutineBuilders
import jobs.ScopedJob
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sign
import lambdas.DefaultLambda
import motion.MotionStates
import scroll.Axis
import scroll.CheckpointRunnable
import scroll.ChoiceOption
import scroll.ContentItem
import scroll.HomeUiState
import scroll.PinMode
import scroll.ScrollChecks
import scroll.ScrollLogic
import scroll.ScrollNode
import scroll.ScrollStopHandler
import scroll.SnapRange
import sequences.DefaultManifestUrl
import settings.ScrollSettings
import sources.ViewSource
import starts.CoroutineStarts
import app.home.state.MultiStateCoroutine
import tracking.AxisTracker
import units.LayoutInfo
import app.util2.AppUtils

class AssetStreamLoader {

    /**
     * True only while runSerialized's child scope is running a step.
     */
    @JvmField
    var running = false

    /**
     * Holds a ScrollLogic from the fling constructor or an Executor from the asset constructor,
     * and each reader casts it to the type it expects.
     */
    @JvmField
    val executor: Any

    /**
     * LayoutInfo on the fling path and ResultListener on the asset path.
     */
    @JvmField
    val callbacks: Any

    @JvmField
    var label: Any? = null

    /**
     * The ViewSource that findSnapTarget drains on the fling path, or the target File on the asset
     * path.
     */
    @JvmField
    val source: Any

    /**
     * The ScrollStopHandler on the fling path, or the per-SDK table chosen in the asset
     * constructor, which may be null.
     */
    @JvmField
    val data: Serializable?

    @JvmField
    var extra: Any? = null

    /**
     * The CheckpointRunnable whose x and y trackers updateOffsets feeds and fling reads; only the
     * fling constructor sets it.
     */
    @JvmField
    var velocity: Any? = null

    constructor(logic: ScrollLogic, layoutInfo: LayoutInfo, stopHandler: ScrollStopHandler, settings: ScrollSettings) {
        executor = logic
        callbacks = layoutInfo
        data = stopHandler
        extra = settings
        // The queued-event source that findSnapTarget later drains.
        source = ViewSourceFactory.create(Int.MAX_VALUE, 6, null)
        velocity = CheckpointRunnable(0)
    }

    /**
     * Leaves velocity null, so the fling methods that cast it cannot be used on a loader built
     * this way.
     */
    constructor(manager: AssetManager, executor: Executor, listener: ResultListener, label: String, file: File) {
        running = false
        this.executor = executor
        this.callbacks = listener
        this.label = label
        this.source = file
        // Pick the data table matching the running platform version.
        val sdk = Build.VERSION.SDK_INT
        val table: ByteArray?
        if (sdk >= 31) {
            table = SdkVersions.forApi31
        } else {
            table = when (sdk) {
                25 -> SdkVersions.forApi25
                26 -> SdkVersions.forApi26
                27 -> SdkVersions.forApi27
                // API levels 28 to 30 share one table, and anything below 25 gets null.
                28, 29, 30 -> SdkVersions.forApi28
                else -> null
            }
        }
        data = table
    }

    // Marks the loader busy while the step runs inside its own child scope.
    suspend fun runSerialized(p: ScrollLogic, cf: PinMode) {
        running = true
        val p0 = MultiStateCoroutine(p, cf, null, 17)
        // The lambda returns whatever startUndispatched returns, so if the child step suspends,
        // this call suspends too until the scope resumes uCont.
        suspendCoroutineUninterceptedOrReturn<Any?> { uCont ->
            val scope = ScopedJob(uCont.context, uCont, 0)
            CoroutineStarts.startUndispatched(scope, scope, p0)
        }
        running = false
    }

    fun updateOffsets(i0: SnapRange) {
        // Each event adds one sample to both axes at the same timestamp, so the two trackers stay
        // aligned.
        val h = velocity as CheckpointRunnable
        val b = i0.time
        val offset = i0.offset
        // The packed offset keeps x in the high and y in the low 32 bits.
        (h.xTracker as AxisTracker).addSample(b, Float.fromBits((offset shr 32).toInt()))
        (h.yTracker as AxisTracker).addSample(b, Float.fromBits((offset and 0xffffffffL).toInt()))
    }

    @Throws(IOException::class)
    fun openAssetStream(manager: AssetManager, name: String): FileInputStream? {
        try {
            // A FileNotFoundException, which openFd raises for example on a compressed asset,
            // makes this return null instead of propagating; other IOExceptions still propagate.
            return manager.openFd(name).createInputStream()
        } catch (e: FileNotFoundException) {
            val message = e.message
            if (message != null) {
                message.contains("compressed")
            }
            return null
        }
    }

    fun post(i: Int, d: Serializable?) {
        // Wraps this loader, the code i and the payload d in a runnable and runs it on executor,
        // which must be the Executor that only the asset constructor stores.
        val local = androidx.media3.common.util.c_2(this, i, 2, d)
        (executor as Executor).execute(local)
    }

    companion object {

        @JvmStatic
        fun flingDistance(loader: AssetStreamLoader, item: ContentItem, delta: Float): Float {
            val logic = loader.executor as ScrollLogic
            val offset = logic.toOffset(logic.directed(delta))
            val target = item.logic
            val base = ScrollLogic.dispatchScroll(target, target.scrollTarget, offset, 1)
            val d = logic.directedOffset(base)
            return logic.offsetToFloat(d)
        }

        @JvmStatic
        suspend fun fling(loader: AssetStreamLoader, logic: ScrollLogic, event: SnapRange, weight: Float, maxDistance: Float) {
            val total = Ref.ObjectRef<SnapRange>()
            total.element = event
            loader.updateOffsets(event)
            // Events that queued up since the first one are merged into total, so the distance
            // covers the whole gesture so far.
            val pending = findSnapTarget(loader.source as ViewSource)
            if (pending != null) {
                loader.updateOffsets(pending)
                total.element = total.element.combine(pending)
            }
            val ref = Ref.FloatRef()
            ref.element = logic.offsetToFloat(logic.directedOffset(total.element.offset))
            // A negligible distance ends the fling before any step runs or any follow-up launches.
            if (ScrollChecks.isNegligible(ref.element)) return

            val remaining = Ref.ObjectRef<Any?>()
            remaining.element = MotionStates.initial(0.0f, 30)

            val cf = PinMode(ref, remaining, total, weight, loader, maxDistance, logic, null)
            loader.runSerialized(logic, cf)

            val trackers = loader.velocity as CheckpointRunnable
            // Velocities are read only after the step has finished, so samples added by
            // tryFlingSnap during the step are included.
            val gridMax = (trackers.xTracker as AxisTracker).velocity(Float.MAX_VALUE)
            val cy = (trackers.yTracker as AxisTracker).velocity(Float.MAX_VALUE)
            var gridPacked = AppUtils.pack(gridMax, cy)
            // Without tracked velocity, derive one from the scrolled distance.
            if (gridPacked == 0L) {
                // For example, with ref.element = 250, maxDistance = 5 and directed(1) = 1: speed
                // = min(2.5, 5) = 2.5, and directed = 2500, which is packed on the horizontal axis
                // when the orientation is Horizontal.
                val speed = min(abs(ref.element) / 100, maxDistance)
                val directed = logic.directed(sign(ref.element)) * speed * 1000
                gridPacked = if (directed == 0.0f) {
                    0L
                } else if (logic.orientation == Axis.Horizontal) {
                    AppUtils.pack(directed, 0.0f)
                } else {
                    AppUtils.pack(0.0f, directed)
                }
            }
            val stopHandler = loader.data as ScrollStopHandler
            val node = stopHandler.d as ScrollNode
            val block = ChoiceOption(node, gridPacked, null, 2)
            CoroutineBuilders.launch(node.coroutineHost.scope(), null, block, 3)
        }

        @JvmStatic
        suspend fun tryFlingSnap(
            loader: AssetStreamLoader,
            total: Ref.ObjectRef<SnapRange>,
            distance: Ref.FloatRef,
            logic: ScrollLogic,
            animation: Ref.ObjectRef<Any?>,
            timeout: Long
        ): Boolean {
            var moved = false
            if (timeout < 0L) {
                return false
            }
            val result = CoroutineBuilders.runWithTimeout(timeout, m1_2(loader, null, 17)) as SnapRange?
            if (result != null) {
                val marked = total.element.marked
                val offset = result.offset
                val time = result.time
                // The new event replaces offset and time but keeps the marked flag of the previous
                // total.
                total.element = SnapRange(offset, time, marked)
                distance.element = logic.offsetToFloat(logic.directedOffset(offset))
                animation.element = MotionStates.initial(0.0f, 30)
                loader.updateOffsets(result)
                // Returns true only when the new event's directed distance is large enough to keep
                // moving.
                moved = !ScrollChecks.isNegligible(distance.element)
            }
            return moved
        }

        // Drains the queued events and merges them into a single one.
        @JvmStatic
        fun findSnapTarget(c: ViewSource?): SnapRange? {
            val producer = DefaultLambda(c, 26)
            var merged: SnapRange? = null
            val iterator = DefaultManifestUrl.nodes(HomeUiState(producer, null))
            // Folds from the left, so events a, b and c give a.combine(b).combine(c); a single
            // event comes back unchanged, and an empty source gives null.
            while (iterator.hasNext()) {
                var next = iterator.next() as SnapRange
                if (merged != null) {
                    next = merged.combine(next)
                }
                merged = next
            }
            return merged
        }
    }
}
