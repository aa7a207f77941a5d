@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.boot

import android.content.Context
import android.os.SystemClock
import app.classification.ConcurrencyGate
import app.coroutines.DelayHelper
import app.flow.MappedFlow
import app.log.ActivationScreens
import d9.StateFlowFactory
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import tunnel.TunnelMonitor

/**
 * One class backs six suspend lambdas chosen by kind. Any kind above 4 behaves as kind 5, which
 * refreshes the tunnel monitor and yields true.
 */
internal class StartupWaitLambda(
    private val kind: Int,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), o8.e_2<Any?, Continuation<Any?>, Any?> {
    // State-machine label; kinds 2 and 3 also keep their checked count here
    private var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        val completion = completion as Continuation<Any?>
        return when (kind) {
            0 -> StartupWaitLambda(0, completion)
            1 -> StartupWaitLambda(1, completion)
            // Kinds 2 and 3 are predicates over an Int. The argument is stored in label, so they
            // return without suspending. A non-Number argument throws ClassCastException.
            2 -> StartupWaitLambda(2, completion).also { it.label = (value as Number).toInt() }
            3 -> StartupWaitLambda(3, completion).also { it.label = (value as Number).toInt() }
            4 -> StartupWaitLambda(4, completion)
            else -> StartupWaitLambda(5, completion)
        }
    }

    override fun invoke(value: Any?, completion: Continuation<Any?>): Any? = (create(value, completion) as StartupWaitLambda).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        var result: Any? = result.value
        when (kind) {
            0 -> {
                val coroutine_suspended = COROUTINE_SUSPENDED
                if (this.label != 0) {
                    if (this.label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ActivationScreens.throwIfFailure(result)
                } else {
                    ActivationScreens.throwIfFailure(result)
                    this.label = 1
                    // Label is set to 1 before the call, so a resume skips the collect and returns
                    // the value it produced.
                    result = StateFlowFactory.collectFlow(MappedFlow(FirstBootGate.firstBootUntil, 6), this)
                    if (result == coroutine_suspended) return coroutine_suspended
                }
                return result
            }
            1 -> {
                val coroutine_suspended2 = COROUTINE_SUSPENDED
                if (this.label == 0 || this.label == 1) {
                    ActivationScreens.throwIfFailure(result)
                    // Writes a time marker every 30 seconds until cancelled
                    while (true) {
                        val context: Context = AppContextHolder.context
                        // Wall-clock and elapsed-realtime are read together so both marks refer to
                        // the same tick. The write runs on the executor, not on the coroutine.
                        AppContextHolder.executor.execute(MarkerWriteTask(System.currentTimeMillis(), SystemClock.elapsedRealtime()))
                        this.label = 1
                        // A resume with label 1 re-enters the loop at the top, so the next marker
                        // is written right after each delay.
                        if (DelayHelper.delayFor(30000L, this) == coroutine_suspended2) return coroutine_suspended2
                    }
                }
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            2 -> {
                COROUTINE_SUSPENDED
                ActivationScreens.throwIfFailure(result)
                var `it` = this.label
                // True once the count is positive.
                return `it` > 0
            }
            3 -> {
                var `it` = this.label
                COROUTINE_SUSPENDED
                ActivationScreens.throwIfFailure(result)
                // True only when the count is exactly zero.
                return `it` == 0
            }
            4 -> {
                val coroutine_suspended3 = COROUTINE_SUSPENDED
                if (this.label != 0) {
                    if (this.label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ActivationScreens.throwIfFailure(result)
                } else {
                    ActivationScreens.throwIfFailure(result)
                    this.label = 1
                    // The kind-3 predicate accepts only a count of zero.
                    result = StateFlowFactory.collectWith(ConcurrencyGate.activeCount, StartupWaitLambda(3, null), this)
                    if (result == coroutine_suspended3) return coroutine_suspended3
                }
                return result
            }
            else -> {
                val coroutine_suspended4 = COROUTINE_SUSPENDED
                if (this.label != 0) {
                    if (this.label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ActivationScreens.throwIfFailure(result)
                } else {
                    ActivationScreens.throwIfFailure(result)
                    this.label = 1
                    if (TunnelMonitor.refreshSuspend(this) == coroutine_suspended4) return coroutine_suspended4
                }
                // Yields true whatever the refresh returns, provided it does not throw.
                return true
            }
        }
    }
}
