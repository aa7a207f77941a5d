/*
 * Keeps the suspended state of AccountCleanupWorker.cleanUp, storing the resume result and
 * flagging the call before re-entering it.
 */
package com.dorvivik.app

import kotlin.coroutines.jvm.internal.ContinuationImpl

class RetryContinuation(
    val owner: AccountCleanupWorker,
    impl: ContinuationImpl?,
) : ContinuationImpl(impl) {
    var result: Any? = null
    var flags: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // The sign bit marks a resumed call.
        flags = flags or Int.MIN_VALUE
        return owner.cleanUp(this)
    }
}
