/*
 * Keeps the state of a suspended TmdbPreloadWorker.rearmRetries call between suspensions: two
 * references, a Long, the result and the label.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.dorvivik.app

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Estado guardado entre suspensiones de [TmdbPreloadWorker.rearmRetries].
internal class TmdbPreloadContinuation(
    val worker: TmdbPreloadWorker,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var savedRef: Any? = null
    var savedRef2: Any? = null
    var savedLong: Long = 0L
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit before rearmRetries is re-entered with this object marks the call
        // as a resumption rather than a fresh start.
        label = label or Int.MIN_VALUE
        return (worker::rearmRetries as (Any?, Continuation<Any?>) -> Any?).invoke(null, this)
    }
}
