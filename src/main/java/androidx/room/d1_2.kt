/*
 * Holds the resume state of b0_2.g for g: on resume it keeps the result in f, sets the top bit of
 * h and calls b0_2.g again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.room

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation that resumes [b0_2.g] for [g] with the stored result.
 */
class d1_2(@JvmField val g: b0_2, impl: ContinuationImpl) : ContinuationImpl(impl) {
    @JvmField
    var d: b0_2? = null

    @JvmField
    var e: Int = 0

    @JvmField
    var f: Any? = null

    @JvmField
    var h: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        f = result.value
        h = h or Int.MIN_VALUE
        return b0_2.g(g, this)
    }
}
