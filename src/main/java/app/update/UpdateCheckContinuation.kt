/*
 * Keeps the state of a suspended checkUpdate call and, when it resumes, re-enters it through the
 * static form that takes owner.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.update

import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.feature.update.ApkUpdateManager
import kotlin.coroutines.jvm.internal.ContinuationImpl

class UpdateCheckContinuation(val owner: ApkUpdateManager, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    public var apkInfo: ApkInfo? = null
    public var apkRef: kotlin.jvm.internal.u_2? = null
    public var label: Int = 0
    public var result: Any? = null
    public var resumeState: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Only the top bit is added: 0 becomes Integer.MIN_VALUE and the lower bits stay as they
        // were.
        this.resumeState = this.resumeState or Integer.MIN_VALUE
        return ApkUpdateManager.checkUpdate(owner, null, this)
    }
}
