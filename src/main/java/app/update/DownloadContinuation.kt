/*
 * Holds the saved state of a suspended ApkUpdateManager.downloadApk call and re-enters that call
 * when it resumes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.update

import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.feature.update.ApkUpdateManager
import java.io.File
import kotlin.coroutines.jvm.internal.ContinuationImpl

class DownloadContinuation(val owner: ApkUpdateManager, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    public var apkFile: File? = null
    public var apkInfo: ApkInfo? = null
    public var result: Any? = null
    public var resumeState: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Adds only the top bit and keeps the rest, so 2 becomes Integer.MIN_VALUE + 2.
        this.resumeState = this.resumeState or Integer.MIN_VALUE
        // Passes this object back so the call sees the stored result and flag.
        return owner.downloadApk(null, null, this)
    }
}
