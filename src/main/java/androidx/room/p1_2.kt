@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.room

import kotlin.coroutines.jvm.internal.ContinuationImpl
import session.Session

/**
 * Continuation of [v1_2.b]: keeps its locals, the last result and the label,
 * whose sign bit marks a resumption.
 */
class p1_2(
    @JvmField val g: v1_2,
    impl: ContinuationImpl?,
) : ContinuationImpl(impl) {
    @JvmField
    var d: v1_2? = null

    @JvmField
    var e: Session? = null

    @JvmField
    var f: Any? = null

    @JvmField
    var h: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Keeps the raw result, a failure included, for v1_2.b to read.
        f = result.value
        // Setting the sign bit marks this call as a resume.
        h = h or Int.MIN_VALUE
        return v1_2.b(g, this)
    }
}
