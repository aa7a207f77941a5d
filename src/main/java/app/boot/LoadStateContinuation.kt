/*
 * Keeps the owner's intermediate values across a suspension of owner.E. On resume it stores the
 * result and sets the sign bit of label. It then calls owner.E again with itself, so the owner can
 * continue from saved state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.boot

import androidx.lifecycle.a1_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class LoadStateContinuation(@JvmField val owner: a1_2, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    @JvmField var stateA: Any? = null
    @JvmField var stateB: Any? = null
    @JvmField var flagC: Boolean = false
    @JvmField var timeA: Long = 0L
    @JvmField var timeB: Long = 0L
    @JvmField var timeC: Long = 0L
    @JvmField var timeD: Long = 0L
    @JvmField var countA: Int = 0
    @JvmField var countB: Int = 0
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // High bit marks a resumption for the owner's state machine
        this.label = this.label or Int.MIN_VALUE
        return owner.E(null, this, false)
    }
}
