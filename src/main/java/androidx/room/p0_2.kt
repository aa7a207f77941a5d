/*
 * One class implements four coroutine state machines. The mode in d decides how the constructor
 * arguments are stored, and create() copies them into a fresh instance for each call.
 * invokeSuspend() switches on d first and then on the label e, which records which suspension
 * point to resume after. Fields g and h hold the per-mode inputs as Any? and are cast back on
 * every resume, while f carries the boolean argument. A resume with an unknown label throws
 * IllegalStateException, so each instance must start with e at 0.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package androidx.room

import android.content.Context
import app.boot.AppContextHolder
import app.catalog.CatalogItem2
import app.catalog.CatalogUiState
import app.classification.ConcurrencyGate
import com.dorvivik.feature.catalog.CatalogViewModel
import app.coroutines.DelayHelper
import flow.MutableStateFlow
import functions.SuspendFunction1
import functions.SuspendFunction2
import app.home.state.HomeScreenKt
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import state.MutableState
import app.telemetry.Telemetry
import app.update.ManifestFetchLambda

/**
 * Suspend lambda shared by four call sites, selected by [d]:
 *  - 0: runs an [o0_2] refresh through the connection manager of the database in [g].
 *  - 1: marks the catalog as loading, fetches it and reloads it if no rows arrived.
 *  - 2: after 1.5 s sets the state in [h], resets a shared flag and stores today's date.
 *  - 3: runs the action in [g], then repeats a 10 s wait ([h]) followed by the action.
 */
class p0_2 private constructor(
    @JvmField val d: Int,
    @JvmField val g: Any?,
    @JvmField val h: Any?,
    @JvmField var f: Boolean,
    continuation: Continuation<Any?>?,
) : SuspendLambda(2, continuation), SuspendFunction2 {
    /**
     * Label of the state machine: 0 before the first run, then set just before each suspending
     * call to the step that should resume. Mode 3 uses 1 to mean "after the action" and 2 to mean
     * "after the wait".
     */
    @JvmField
    var e: Int = 0

    /**
     * Mode 0 stores the database in g, the table names in h and the flag in f, in a different
     * order from the primary constructor.
     */
    constructor(database: q0_2?, flag: Boolean, tables: Array<String>?, continuation: Continuation<Any?>?) :
        this(0, database, tables, flag, continuation)

    /**
     * Builds a new instance of the same mode from this instance's fields, so each invocation has
     * its own label. Only mode 3 takes the invoked value; modes 0 to 2 copy f unchanged.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (d) {
            0 -> p0_2(g as q0_2?, f, h as Array<String>?, continuation)
            1 -> p0_2(g as CatalogViewModel?, h as CatalogItem2?, f, continuation)
            2 -> p0_2(f, g as MutableState<Boolean>?, h as MutableState<Boolean>?, continuation)
            else -> {
                // The mode 3 constructor starts with f false, and the flag is then replaced by the
                // invoked value, which must be a Boolean or the cast throws ClassCastException.
                val lambda = p0_2(g as SuspendFunction1?, h as SuspendFunction2?, continuation)
                lambda.f = value as Boolean
                lambda
            }
        }
    }

    /**
     * Runs the new instance at once with a Unit result and returns either COROUTINE_SUSPENDED or
     * the lambda's final value.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as p0_2).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (d) {
            0 -> {
                val database = g as q0_2
                val suspended = COROUTINE_SUSPENDED
                when (e) {
                    0 -> {
                        result.getOrThrow()
                        val manager = database.connectionManager
                        val refresh = o0_2(database, f, h as Array<String>, null)
                        e = 1
                        // Passes the refresh and this continuation to manager.f.t. If it suspends,
                        // the result comes back at e = 1, where getOrThrow rethrows any failure.
                        if (manager.f.t(false, refresh, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            1 -> {
                val model = g as CatalogViewModel
                val suspended = COROUTINE_SUSPENDED
                var failure: Exception? = null
                when (e) {
                    0 -> {
                        result.getOrThrow()
                        // Retries compareAndSet until no other writer changed the state between
                        // the read and the write, so a concurrent update is not lost. copy changes
                        // only loading and keeps every other field.
                        val stateFlow = model._uiState
                        // Mark the screen as loading before the fetch.
                        var current: Any?
                        do {
                            val impl = stateFlow as MutableStateFlow
                            current = impl.value
                        } while (!impl.compareAndSet(current, (current as CatalogUiState).copy(loading = true)))
                        // CancellationException is rethrown so that cancellation still ends the
                        // coroutine. Any other exception thrown while starting the fetch is kept
                        // in failure.
                        try {
                            val fetch = ManifestFetchLambda(model, h as CatalogItem2, f, null)
                            e = 1
                            if (ConcurrencyGate.runLimited(fetch, this) === suspended) {
                                return suspended
                            }
                        } catch (cancelled: CancellationException) {
                            throw cancelled
                        } catch (cause: Exception) {
                            failure = cause
                        }
                    }
                    // On resume, a fetch that failed after suspending arrives in result and gets
                    // the same split between cancellation and other exceptions.
                    1 -> try {
                        result.getOrThrow()
                    } catch (cancelled: CancellationException) {
                        throw cancelled
                    } catch (cause: Exception) {
                        failure = cause
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Runs only on failure: it logs the exception's simple class name and clears
                // loading with the same retry loop. This block does not clear loading on success.
                if (failure != null) {
                    Telemetry.logError("catalogo.carga", failure.javaClass.simpleName)
                    val stateFlow = model._uiState
                    var current: Any?
                    do {
                        val impl = stateFlow as MutableStateFlow
                        current = impl.value
                    } while (!impl.compareAndSet(current, (current as CatalogUiState).copy(loading = false)))
                }
                // No rows after the load: hand over to the load watcher.
                if (((model._uiState as MutableStateFlow).value as CatalogUiState).filas.isEmpty()) {
                    model.vigilarLaCarga()
                }
                return Unit
            }
            2 -> {
                val shown = h as MutableState<Boolean>
                val suspended = COROUTINE_SUSPENDED
                when (e) {
                    0 -> {
                        result.getOrThrow()
                        // Returns without waiting unless g holds true, f is true and
                        // hasBannerOf(shown) is false. For example, f = false ends the call at
                        // once and the delay never runs.
                        if (!(g as MutableState<Boolean>).value || !f || HomeScreenKt.hasBannerOf(shown)) {
                            return Unit
                        }
                        e = 1
                        // After the 1500 ms delay the lambda resumes at e = 1 and does not check
                        // these conditions again, so a change during the wait does not stop the
                        // update.
                        if (DelayHelper.delay(1500L, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                shown.value = true
                AppContextHolder.instance.updateState(null, false)
                // Store today as the last day shown and drop the pending entries; failures are ignored.
                runCatching {
                    // If appContext is null, the safe-call chain skips the write. apply() only
                    // queues the edit, so this call does not wait for the disk.
                    AppContextHolder.appContext
                        ?.getSharedPreferences("etv_cierre_memoria", Context.MODE_PRIVATE)
                        ?.edit()
                        ?.putString("ultimo_dia_mostrado", LocalDate.now().toString())
                        ?.remove("pendiente_desde")
                        ?.remove("pendiente_confirmado")
                        ?.apply()
                }
                return Unit
            }
            else -> {
                // The flag is read back from f on each resume and written to f before each
                // suspension, so it survives across resumptions.
                val flag = f
                val suspended = COROUTINE_SUSPENDED
                val runAction: Boolean
                when (e) {
                    0 -> {
                        result.getOrThrow()
                        // With the flag false, neither the first action nor the loop runs.
                        if (!flag) {
                            return Unit
                        }
                        // Label 0 starts with the action. Label 1 means the action has just
                        // finished, so the wait comes next. Label 2 means the wait has finished,
                        // so the action comes next.
                        runAction = true
                    }
                    1 -> {
                        result.getOrThrow()
                        runAction = false
                    }
                    2 -> {
                        result.getOrThrow()
                        runAction = true
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (runAction) {
                    f = flag
                    e = 1
                    if ((g as SuspendFunction1).invoke(this) === suspended) {
                        return suspended
                    }
                }
                // Label 1 resumes after the action, label 2 after the wait.
                while (true) {
                    f = flag
                    e = 2
                    if ((h as SuspendFunction2).invoke(10000L, this) === suspended) {
                        return suspended
                    }
                    f = flag
                    e = 1
                    if ((g as SuspendFunction1).invoke(this) === suspended) {
                        return suspended
                    }
                }
            }
        }
    }

    constructor(model: CatalogViewModel?, item: CatalogItem2?, flag: Boolean, continuation: Continuation<Any?>?) :
        this(1, model, item, flag, continuation)

    /**
     * Mode 3 starts with f false, and create() overwrites it with the invoked value.
     */
    constructor(action: SuspendFunction1?, waitAction: SuspendFunction2?, continuation: Continuation<Any?>?) :
        this(3, action, waitAction, false, continuation)

    /**
     * Mode 2 stores visible in g and shown in h. Only shown is written after the delay.
     */
    constructor(
        flag: Boolean,
        visible: MutableState<Boolean>?,
        shown: MutableState<Boolean>?,
        continuation: Continuation<Any?>?,
    ) : this(2, visible, shown, flag, continuation)
}
