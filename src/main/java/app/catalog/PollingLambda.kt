/*
 * Repeatedly asks a PendingResultGate, taken from sources through d8.n_2.y0, whether it has a
 * pending result, suspending between checks. It stops at the first yes or after 20 checks. It
 * returns Unit either way, so a caller cannot tell a hit from running out.
 */
package app.catalog

import app.ui4.PendingResultGate
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/* Checks the first gate up to 20 times, 30 ms apart, until it reports a pending result. */
class PollingLambda(
    val kind: Int,
    val sources: List<*>,
    continuation: Continuation<Any?>?,
) : SuspendLambda(2, continuation), Function2<a9.d0_2, Continuation<Any?>, Any?> {
    /**
     * The loop bound, index, list and stage are saved before each suspension so the loop can
     * continue where it stopped.
     */
    var limit: Int = 0
    var step: Int = 0
    var pending: List<*>? = null
    var stage: Int = 0

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val next = completion as Continuation<Any?>
        return when (kind) {
            // kind is only copied into the new instance; invokeSuspend never reads it.
            0 -> PollingLambda(0, sources, next)
            else -> PollingLambda(1, sources, next)
        } as Continuation<Unit>
    }

    override fun invoke(scope: a9.d0_2, completion: Continuation<Any?>): Any? {
        return (create(scope, completion) as PollingLambda).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        var index: Int
        val list: List<*>?
        val max: Int
        if (stage != 0) {
            if (stage != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            val saved = step
            max = limit
            list = pending
            result.getOrThrow()
            // The suspension returned before index++ ran, so suspending at step 4 resumes with
            // index 5.
            index = saved + 1
        } else {
            result.getOrThrow()
            list = sources
            max = 20
            index = 0
        }
        // A null gate counts as not pending. Without a hit, the loop checks and suspends 20 times,
        // and the last suspension follows the check at index 19.
        while (index < max) {
            val gate = d8.n_2.y0(list) as PendingResultGate?
            if (gate != null && gate.hasPendingResult()) break
            pending = list
            limit = max
            step = index
            stage = 1
            if (a9.o0_2.b(30L, this) === suspended) return suspended
            index++
        }
        return Unit
    }
}
