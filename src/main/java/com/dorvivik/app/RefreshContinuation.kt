/*
 * Carries the outcome of a suspended EpgSyncer.syncCredentials call and passes itself back into
 * that function when the coroutine resumes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dorvivik.app

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Estado guardado entre suspensiones de EpgSyncer.syncCredentials.
internal class RefreshContinuation(private val owner: EpgSyncer, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Any? = null
    var state = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit separates a resumed call from a fresh one, so syncCredentials continues
        // where it stopped.
        this.state = state or Int.MIN_VALUE
        return EpgSyncer.syncCredentials(owner, this)
    }
}
