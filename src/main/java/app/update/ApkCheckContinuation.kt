/*
 * Holds the resume state of ApkUpdateManager.marcarListaEnSesion, including a saved ApkInfo and
 * index. Each resumption re-enters that method with placeholder arguments and this object.
 */
package app.update

import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.feature.update.ApkUpdateManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ApkCheckContinuation(private val pm: ApkUpdateManager, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0
    var apkInfo: ApkInfo? = null
    var savedIndex = 0

    override fun invokeSuspend(obj: Any?): Any? {
        result = obj
        // The sign bit marks the call as a resumption while the low bits keep the step.
        label = label or Int.MIN_VALUE
        return pm.marcarListaEnSesion(0, null, this)
    }
}
