/*
 * A one-argument suspend lambda that, unless forceCheck is set, has the manager count this APK's
 * versionCode as downloaded to disk. It then sets the shared BooleanRef, which any code holding
 * the same Ref can read.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.update

import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.feature.update.ApkUpdateManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref

class VersionCodeLambda(
    val forceCheck: Boolean,
    val updateSink: ApkUpdateManager,
    val apkInfo: ApkInfo,
    val completed: Ref.BooleanRef,
    completion: Continuation<Any?>?,
) : SuspendLambda(1, completion), (Any?) -> Any? {

    override fun create(completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        return VersionCodeLambda(forceCheck, updateSink, apkInfo, completed, completion as Continuation<Any?>)
    }

    override fun invoke(p1: Any?): Any? {
        (create(p1 as Continuation<*>) as VersionCodeLambda).invokeSuspend(Result.success(Unit))
        return Unit
    }

    override fun invokeSuspend(value: Result<Any?>): Any? {
        // A failed result throws here, before counting, and completed stays false.
        value.getOrThrow()
        if (!forceCheck) {
            updateSink.countDownloadedToDisk(apkInfo.versionCode)
        }
        // This is set whether or not the count ran.
        completed.element = true
        return Unit
    }
}
