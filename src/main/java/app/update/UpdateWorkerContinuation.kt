/*
 * Continuation frame for UpdateCheckWorker.doWork. Its many fields hold state that doWork can keep
 * between suspensions, but invokeSuspend writes only signal and resumeBits. On resume it stores
 * the incoming result, sets the top bit of resumeBits and re-enters doWork with this frame,
 * returning its value or the suspension marker.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.update

import com.dorvivik.core.network.update.UpdateState
import com.dorvivik.feature.update.UpdateCheckWorker
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

class UpdateWorkerContinuation(checkWorker: UpdateCheckWorker, completion: ContinuationImpl?) :
    ContinuationImpl(completion) {
    var resumeBits: Int = 0
    var savedStep: UpdateStateHolder2? = null
    var state: UpdateState? = null
    val worker: UpdateCheckWorker = checkWorker
    var signal : Result<Any?> = Result.success(null)
    var savedInput : Any? = null

    var savedFlag : Any? = null
    var savedRepository : Any? = null
    var savedApk : Any? = null
    var version : Long = 0L


    var savedState : Any? = null


    var savedTimes : Any? = null
    var savedContext : Any? = null
    var attempt: Int = 0
    var savedResult: Any? = null
    var savedNames: Any? = null

    override fun invokeSuspend(q: Result<Any?>): Any? {
        signal = q
        // Sets bit 31 and keeps the lower bits: a value of 2 becomes -2147483646.
        resumeBits = resumeBits or Int.MIN_VALUE

        // Resumes doWork with this continuation.
        val work: suspend () -> Any? = worker::doWork
        return work.startCoroutineUninterceptedOrReturn(this)
    }
}
