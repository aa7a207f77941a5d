@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.dorvivik.app

import android.content.SharedPreferences
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Estado guardado entre suspensiones de TmdbPreloadWorker.recoverMissingLogos.
internal class TmdbPreloadRetryContinuation(private val worker: TmdbPreloadWorker, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    /**
     * Keeps the preferences, cursor, timestamp and retry count of recoverMissingLogos while it is
     * suspended.
     */
    var result: Any? = null
    var preferences: SharedPreferences? = null
    var cursor: Any? = null
    var timestamp = 0L
    var retries = 0

    var lastValue: Any? = null
    var state = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.lastValue = result.value
        // The high bit marks this as a resumption, so recoverMissingLogos reads these fields and
        // ignores the null arguments.
        this.state = state or Int.MIN_VALUE
        return (worker::recoverMissingLogos as (Any?, Any?, Continuation<Any?>) -> Any?).invoke(null, null, this)
    }
}
