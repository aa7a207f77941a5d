/*
 * Continuation for o_2.emit. It keeps result and label between suspensions and re-enters emit with
 * null and itself on resume.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.room

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class n_2(
    @JvmField val owner: o_2,
    delegate: Continuation<Any?>?
) : ContinuationImpl(delegate) {

    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    public override fun invokeSuspend(args: Result<Any?>): Any? {
        this.result = args.value
        // The sign bit of label is set while its lower bits are kept.
        this.label = label or Int.MIN_VALUE
        return owner.emit(null, this)
    }
}
