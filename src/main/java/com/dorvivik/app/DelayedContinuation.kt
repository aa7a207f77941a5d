/*
 * Holds timing values and a step counter across suspensions of EpgSyncer.refreshGuideStats and
 * re-enters that function when resumed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dorvivik.app

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Estado guardado entre suspensiones de EpgSyncer.refreshGuideStats.
internal class DelayedContinuation(private val owner: EpgSyncer, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var start = 0L
    var end = 0L
    var elapsed = 0L
    var delay = 0L
    var step = 0
    var result: Any? = null
    var state = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit tells the re-entered call that this is a resumption, not a fresh call, so
        // the zero time passed below is not used.
        this.state = state or Int.MIN_VALUE
        return EpgSyncer.refreshGuideStats(owner, 0L, this)
    }
}
