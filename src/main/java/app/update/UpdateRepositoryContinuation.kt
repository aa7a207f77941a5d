/*
 * Continuation frame for ApkUpdateManager.retryWhenSpaceFrees. Its fields hold state that the
 * function can keep between suspensions, but invokeSuspend writes only result and signState. On
 * resume it saves the result, sets the top bit of signState and re-enters the function with this
 * same frame.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.update

import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.feature.update.ApkUpdateManager
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

class UpdateRepositoryContinuation(manager: ApkUpdateManager, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var apk : ApkInfo?            = null
    var version : kotlin.jvm.internal.u_2?            = null
    val service : ApkUpdateManager = manager
    var lastApk : ApkCandidate?            = null
    var signState: Int = 0
    var result: Result<Any?> = Result.success(null)

    override fun invokeSuspend(g: Result<Any?>): Any? {
        result = g
        // Sets bit 31 and keeps the lower bits, so 1 becomes -2147483647.
        signState = signState or Int.MIN_VALUE

        // Resumes the suspended retry with this continuation.
        val retry: suspend (Nothing?) -> Any? = service::retryWhenSpaceFrees
        // Returns either the suspension marker or the function's value.
        return retry.startCoroutineUninterceptedOrReturn(null, this)
    }
}
