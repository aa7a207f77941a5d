/*
 * Keeps one saved value for the owner's K call across a suspension. On resume it stores the result
 * and sets label's sign bit. It then re-enters owner.K with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.boot

import androidx.lifecycle.a1_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SyncContinuation(@JvmField val owner: a1_2, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    @JvmField var stateA: Any? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // High bit marks a resumption for the owner's state machine
        this.label = this.label or Int.MIN_VALUE
        return owner.K(null, this)
    }
}
