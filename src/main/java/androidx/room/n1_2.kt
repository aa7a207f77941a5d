/*
 * Continuation for o1_2.a. It keeps the delegate, slots, result and resultState fields between
 * suspensions, and on resume it re-enters o1_2.a with null and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.room

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class n1_2(
    @JvmField val owner: o1_2,
    delegate: Continuation<Any?>?
) : ContinuationImpl(delegate) {

    @JvmField var delegate: o1_2? = null
    @JvmField var slots: IntArray? = null
    @JvmField var result: Any? = null
    @JvmField var resultState: Int = 0

    public override fun invokeSuspend(args: Result<Any?>): Any? {
        this.result = args.value
        // OR-ing in Int.MIN_VALUE sets the sign bit and keeps the lower bits of resultState.
        this.resultState = resultState or Int.MIN_VALUE
        return owner.a(null, this)
    }
}
