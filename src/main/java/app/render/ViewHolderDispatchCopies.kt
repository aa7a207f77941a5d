// Library code cut from app.render.ViewHolderDispatch, which keeps its own roles (the service component
// builder the graph creates, and the exit coordinator's holder): copies of profileinstaller's install-result
// callback, Compose shape outlines, vector springs, arc splines, fling and insets, Kotlin's Grouping, Room's
// SQLite driver connection factory and bound query, emoji load state and colour resolution, with own members that
// no file calls (shutDown, updateStatus, logExitStep, the application ComponentSupplier that HiltApplication is).

package app.render

import android.app.Service
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.a1_2
import androidx.profileinstaller.ProfileInstallReceiver
import accessibility.NodeInfo
import accessibility.NodeProviderApi26
import accessibility.NodeProviderLegacy
import animation.ArcSegment
import animation.FloatSpec
import animation.MotionVector
import animation.SpringFloatSpec
import animation.VectorSpec
import com.dorvivik.app.HiltAppComponent as AppComponentImpl
import com.dorvivik.app.HiltApplication
import com.dorvivik.app.ServiceComponentBuilderBase as ServiceBuilder
import com.dorvivik.app.ViewAndServiceComponentImpl as ServiceComponentImpl
import com.dorvivik.app.UpdateEntry
import com.dorvivik.app.ViewInsetsLegacy
import com.dorvivik.feature.update.DownloadState
import coroutines.ContextSwitch
import coroutines.Delays
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.ComponentSupplier
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.internal.Preconditions
import emoji.EmojiLoader
import emojistate.FixedBool
import emojistate.LoadListener
import fallback.LegacyVariant
import flow.SharedValue
import flow.SharedValues
import graphics.Checks
import graphics.ColorValue
import graphics.DrawPath
import graphics.OutlineShape
import graphics.PathOutline
import graphics.ShapeOutline
import grouping.KeyGrouping
import insets.ViewInsetsApi30
import iteration.ItemSourceIterator
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReadWriteLock
import kotlin.system.exitProcess
import material.ColorLocals
import material.ColorNode
import material.ColorOverride
import material.ContentColors
import material.FixedColor
import motion.FlingDefaults
import motion.FlingEstimator
import nodes.NodeLocals
import platform.Api28Variant
import posting.ListenerDispatch
import profile.InstallResultCallback
import runtime.States
import runtime.ValueState
import scheduling.IoScheduler
import shutdown.ExitTask
import source.ItemSource
import springs.VectorSpringSpec
import database.Connection
import sqldriver.ConnectionFactory
import sqlitedb.BindTarget
import sqlitedb.BoundQuery
import sqlitedb.OpenHelper
import roomdb.HelperConnection
import roomdb.QueryArgs
import status.UpdateStatus
import store.EntryHandle
import store.EntryKey
import store.EntryStore
import telemetry.CrashLog
import unit.LayoutDir
import unit.ScreenDensity

/**
 * Shared holder whose [kind] selects the role it plays; [target] is the object that role works on.
 */
open class ViewHolderDispatch : InstallResultCallback, OutlineShape, ComponentSupplier,
    KeyGrouping, ConnectionFactory, BoundQuery, VectorSpec {
    val kind: Int
    val target: Any?

    constructor(openHelper: OpenHelper) {
        kind = 14
        target = openHelper
    }

    /**
     * The marker only selects this overload. Kinds not listed below get an empty AtomicReference,
     * and kind 24 keeps target null.
     */
    constructor(kind: Int, marker: Byte) {
        this.kind = kind
        when (kind) {
            9 -> {
                target = CopyOnWriteArrayList<Any?>()
                HashMap<Any?, Any?>()
            }
            13 -> {
                if (Build.VERSION.SDK_INT >= 26) {
                    target = NodeProviderApi26(this)
                } else {
                    target = NodeProviderLegacy(this)
                }
            }
            18 -> target = if (Build.VERSION.SDK_INT >= 28) Api28Variant() else LegacyVariant(28)
            24 -> target = null
            else -> target = AtomicReference<Any?>(null)
        }
    }

    constructor(density: ScreenDensity) {
        kind = 22
        target = FlingEstimator(FlingDefaults.friction, density)
    }

    /** Builds one row of arc segments per interval between consecutive [times]. */
    constructor(modes: IntArray, times: FloatArray, values: Array<FloatArray>) {
        kind = 25
        // One segment per gap between times, so values needs times.size rows and modes at least
        // segmentCount entries. An empty times array gives -1 here and the array allocation below
        // throws.
        val segmentCount = times.size - 1
        val arcs = arrayOfNulls<Array<ArcSegment?>>(segmentCount)
        // Starting at 1 means the first mode 3 yields 2.
        var lastMode = 1
        var mode = 1
        var index = 0
        while (index < segmentCount) {
            when (modes[index]) {
                // Mode 0 maps to 3 but leaves lastMode alone, so a later mode 3 still alternates
                // from the last 1 or 2 it saw. Codes outside 0..5 keep the previous interval's
                // mode.
                0 -> mode = 3
                1 -> {
                    lastMode = 1
                    mode = lastMode
                }
                2 -> {
                    lastMode = 2
                    mode = lastMode
                }
                // Alternates between the two directions on each use.
                3 -> {
                    lastMode = if (lastMode != 1) 1 else 2
                    mode = lastMode
                }
                4 -> mode = 4
                5 -> mode = 5
            }
            val startValues = values[index]
            val next = index + 1
            val endValues = values[next]
            val startTime = times[index]
            val endTime = times[next]
            // Each row holds x,y pairs: 4 values give 2 segments. The end row is indexed the same
            // way, so it must be at least as long as the start row.
            val pairCount = startValues.size / 2 + startValues.size % 2
            val row = arrayOfNulls<ArcSegment>(pairCount)
            for (pair in 0 until pairCount) {
                val x = pair * 2
                val y = x + 1
                row[pair] = ArcSegment(mode, startTime, endTime, startValues[x], startValues[y], endValues[x], endValues[y])
            }
            arcs[index] = row
            index = next
        }
        target = arcs
    }

    constructor(view: View) {
        kind = 10
        if (Build.VERSION.SDK_INT >= 30) {
            val insets = ViewInsetsApi30(view)
            insets.view = view
            target = insets
        } else {
            target = ViewInsetsLegacy(view)
        }
    }

    constructor(tableCount: Int) {
        kind = 3
        // One version counter per table, indexed by table id, all starting at 0.
        target = SharedValues.of(IntArray(tableCount))
    }

    constructor(dampingRatio: Float, stiffness: Float, visibilityThreshold: MotionVector?) {
        kind = 29
        // With a threshold, each component gets its own spring; without one, a single spring with
        // a 0.01 threshold is shared.
        val spec = if (visibilityThreshold != null) {
            ViewHolderDispatch(visibilityThreshold, dampingRatio, stiffness)
        } else {
            ViewHolderDispatch(dampingRatio, stiffness)
        }
        target = VectorSpringSpec(spec)
    }

    /** One spring per component of [visibilityThreshold]. */
    constructor(visibilityThreshold: MotionVector, dampingRatio: Float, stiffness: Float) {
        kind = 26
        val count = visibilityThreshold.componentCount()
        val springs = arrayOfNulls<SpringFloatSpec>(count)
        for (i in 0 until count) {
            springs[i] = SpringFloatSpec(dampingRatio, stiffness, visibilityThreshold.component(i))
        }
        target = springs
    }

    constructor(dampingRatio: Float, stiffness: Float) {
        kind = 27
        target = SpringFloatSpec(dampingRatio, stiffness, 0.01f)
    }

    fun scaleAround(scaleX: Float, scaleY: Float, pivot: Long) {
        val canvas = (target as a1_2).r()
        // The pivot packs two floats: X in the high 32 bits, Y in the low. For (1.0f, 2.0f) it is
        // 0x3F800000_40000000.
        val pivotXBits = (pivot shr 32).toInt()
        val pivotX = Float.fromBits(pivotXBits)
        val pivotYBits = (pivot and 0xffffffffL).toInt()
        // Translating to the pivot, scaling, then translating back makes the scale centre on the
        // pivot instead of the origin.
        canvas.translate(pivotX, Float.fromBits(pivotYBits))
        canvas.scale(scaleX, scaleY)
        canvas.translate(-Float.fromBits(pivotXBits), -Float.fromBits(pivotYBits))
    }

    /** Waits briefly on API 30, runs the exit task on the IO scheduler, then ends the process. */
    suspend fun shutDown(): Nothing {
        // Only API 30 waits, for 1500 ms; every other level continues at once.
        val waitMs = if (Build.VERSION.SDK_INT == 30) 1500L else 0L
        Delays.pause(waitMs)
        ContextSwitch.runIn(ExitTask(2, 3, null), IoScheduler.shared)
        Log.w("ETV_SALIDA", "fin del proceso")
        // exitProcess never returns, which is why the function returns Nothing.
        exitProcess(0)
    }

    fun translateBy(x: Float, y: Float) {
        (target as a1_2).r().translate(x, y)
    }

    override fun isEndless(): Boolean {
        return false
    }

    override fun durationNanos(initialValue: MotionVector, targetValue: MotionVector, initialVelocity: MotionVector): Long {
        return (target as VectorSpringSpec).durationNanos(initialValue, targetValue, initialVelocity)
    }

    override fun createOutline(size: Long, layoutDirection: LayoutDir, density: ScreenDensity): ShapeOutline {
        // Size, direction and density are ignored; the outline is always the stored path.
        return PathOutline(target as DrawPath)
    }

    override fun onResult(code: Int, data: Any?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Only codes 6, 7 and 8 are logged as errors, with data as the cause, so data must be a
        // Throwable or null for them. Every code is still passed to the receiver.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    override fun valueAt(
        playTimeNanos: Long,
        initialValue: MotionVector,
        targetValue: MotionVector,
        initialVelocity: MotionVector,
    ): MotionVector {
        return (target as VectorSpringSpec).valueAt(playTimeNanos, initialValue, targetValue, initialVelocity)
    }

    /** Bind positions are 1-based, so slot 0 is skipped. */
    override fun bindArgs(statement: BindTarget) {
        val query = target as QueryArgs
        val count = query.argTypes.size
        // The last bound position is argTypes.size - 1. A type code outside 1..5 leaves that
        // position unbound, and string or blob slots must be non-null or the !! throws.
        for (i in 1 until count) {
            when (query.argTypes[i]) {
                1 -> statement.putLong(i, query.longArgs[i])
                2 -> statement.putDouble(i, query.doubleArgs[i])
                3 -> statement.putString(i, query.stringArgs[i]!!)
                4 -> statement.putBlob(i, query.blobArgs[i]!!)
                5 -> statement.putNull(i)
            }
        }
    }

    open fun addExtraData(virtualViewId: Int, info: NodeInfo?, key: String?, extras: Bundle?) {
    }

    override fun get(): Any {
        val module = Preconditions.checkNotNull(ApplicationContextModule(target as HiltApplication))
        Preconditions.checkBuilderRequirement(module, ApplicationContextModule::class.java)
        return AppComponentImpl(module)
    }

    override fun argCount(): Int {
        return (target as QueryArgs).argTypes.size
    }

    override fun endVelocity(initialValue: MotionVector, targetValue: MotionVector, initialVelocity: MotionVector): MotionVector {
        return (target as VectorSpringSpec).endVelocity(initialValue, targetValue, initialVelocity)
    }

    override fun openConnection(fileName: String): Connection {
        return HelperConnection((target as OpenHelper).writableDatabase)
    }

    override fun keyOf(element: Any?): Any? {
        // The element is its own key; a null or non-String element throws.
        return element as String
    }

    override fun velocityAt(
        playTimeNanos: Long,
        initialValue: MotionVector,
        targetValue: MotionVector,
        initialVelocity: MotionVector,
    ): MotionVector {
        return (target as VectorSpringSpec).velocityAt(playTimeNanos, initialValue, targetValue, initialVelocity)
    }

    override fun sqlText(): String {
        return (target as QueryArgs).sql
    }

    suspend fun collectInto(collector: androidx.room.o1_2): Nothing {
        (target as SharedValue).collect(collector)
    }

    fun openEntry(): EntryHandle? {
        val owner = target as androidx.room.x_2
        val store = owner.c as EntryStore
        // Marking the owner and looking up the entry both happen under the store's monitor, so no
        // other thread holding that lock runs between them.
        val entry = synchronized(store) {
            owner.a(true)
            store.find((owner.b as EntryKey).id)
        }
        if (entry != null) {
            return EntryHandle(entry)
        }
        return null
    }

    open fun createNodeInfo(virtualViewId: Int): NodeInfo? {
        return null
    }

    /** Reports whether an update download is running, with the manager's timestamp and tunnel flag. */
    fun updateStatus(): UpdateStatus {
        val manager = (target as UpdateEntry).manager
        // The tracker's value must be a DownloadState or this cast throws.
        val state = manager.downloads.tracker.state.value as DownloadState
        val job = manager.downloadJob
        val downloading: Boolean
        if (job != null) {
            val active = job.isActive
            // An active job alone is not enough; the state must also be Downloading or
            // CheckingPermissions. With no job the result is false.
            downloading = active &&
                (state is DownloadState.Downloading || state is DownloadState.CheckingPermissions)
        } else {
            downloading = false
        }
        val startedAt = manager.startedAt
        val porElTunel = manager.settings.porElTunel
        return UpdateStatus(downloading, startedAt, porElTunel)
    }

    override fun sourceIterator(): Iterator<Any?> {
        return ItemSourceIterator(target as ItemSource)
    }

    open fun findFocus(focus: Int): NodeInfo? {
        return null
    }

    @Suppress("UNCHECKED_CAST")
    fun floatSpec(index: Int): FloatSpec {
        return when (kind) {
            // Kind 26 picks the spring for component index; kind 27 ignores index and shares one
            // spring across all components.
            26 -> (target as Array<SpringFloatSpec>)[index]
            27 -> target as SpringFloatSpec
            else -> target as FloatSpec
        }
    }

    /** State that turns true once emoji loading reports back. */
    fun loadedState(): ValueState {
        val loader = EmojiLoader.instance()
        // When loadState() is 1, a constant true is returned and no listener is registered.
        if (loader.loadState() == 1) {
            return FixedBool(true)
        }
        val state = States.mutable(false)
        val listener = LoadListener(state, this)
        (loader.lock as ReadWriteLock).writeLock().lock()
        try {
            // Once loading has settled, the listener is posted right away instead of being queued.
            if (loader.state != 1 && loader.state != 2) {
                loader.callbacks.add(listener)
            } else {
                val handler = loader.handler
                val loadState = loader.state
                val listeners = Arrays.asList(listener)
                handler.post(ListenerDispatch(listeners, loadState, null))
            }
        } finally {
            (loader.lock as ReadWriteLock).writeLock().unlock()
        }
        return state
    }

    /** Increments the version of every table in [tableIds], retrying until the swap succeeds. */
    fun bumpVersions(tableIds: Set<Int>) {
        // An empty set skips the swap entirely.
        if (!tableIds.isEmpty()) {
            val versions = target as SharedValue
            // The old array is never modified; a fresh copy is swapped in, and the loop retries if
            // another thread swapped first. For [0, 3, 1] and {1} the result is [0, 4, 1]. Ids
            // outside the array are ignored.
            do {
                val current = versions.value
                val previous = current as IntArray
                val count = previous.size
                val updated = IntArray(count)
                for (i in 0 until count) {
                    updated[i] = if (tableIds.contains(i)) previous[i] + 1 else previous[i]
                }
            } while (!versions.compareAndSwap(current, updated))
        }
    }

    fun insetBy(left: Float, top: Float, right: Float, bottom: Float) {
        val owner = target as a1_2
        val canvas = owner.r()
        // v() packs width high and height low. For 100×50 with insets 10, 5, 10, 5 the new size is
        // 80×40.
        val width = Float.fromBits((owner.v() shr 32).toInt()) - (right + left)
        val height = Float.fromBits((owner.v() and 0xffffffffL).toInt()) - (bottom + top)
        val widthBits = width.toRawBits().toLong()
        // The mask stops a negative height's sign-extended bits from overwriting the width half.
        val size = (height.toRawBits().toLong() and 0xffffffffL) or (widthBits shl 32)
        // Insets larger than the size fail here. NaN also fails, since its comparisons are false.
        if (!(Float.fromBits((size shr 32).toInt()) >= 0.0f && Float.fromBits((size and 0xffffffffL).toInt()) >= 0.0f)) {
            Checks.requireFailed("Width and height must be greater than or equal to zero")
        }
        owner.J(size)
        canvas.translate(left, top)
    }

    /** 16 marks an unspecified colour, which falls back to the override and then the content colour. */
    fun resolveColor(): Long {
        when (kind) {
            16 -> {
                val node = target as ColorNode
                var color = node.colorSource.currentColor()
                // 16 is the unspecified sentinel. An override that is also 16 falls through to the
                // content colour.
                if (color == 16L) {
                    val override = NodeLocals.read(node, ColorLocals.override) as ColorOverride?
                    if (override != null) {
                        color = override.color
                        if (color != 16L) {
                            return color
                        }
                    }
                    color = (NodeLocals.read(node, ContentColors.local) as ColorValue).value
                }
                return color
            }
            else -> return (target as FixedColor).color
        }
    }

    open fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    companion object {
        /** Logs a shutdown step and forwards it to the crash log, ignoring any reporting failure. */
        @JvmStatic
        fun logExitStep(message: String) {
            Log.w("ETV_SALIDA", message)
            runCatching {
                CrashLog.record(message)
            }
        }
    }
}
