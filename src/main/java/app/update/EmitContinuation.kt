/*
 * Carries the resume state for PreferenceFlowMapper.emit. Four spilled slots keep values across
 * suspensions, and each resumption records the result, flags the label and calls emit again.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package app.update

import app.flow.PreferenceFlowMapper
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class EmitContinuation(private val collector: PreferenceFlowMapper, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0
    var spilledFirst: Any? = null
    var spilledSecond: Any? = null
    var spilledThird: Any? = null
    var spilledFourth: Any? = null

    override fun invokeSuspend(obj: Result<Any?>): Any? {
        // Result.value is internal to the standard library, which is why visibility errors are
        // suppressed.
        result = obj.value
        label = label or Int.MIN_VALUE
        return (collector::emit as (Any?, Continuation<Any?>) -> Any?).invoke(null, this)
    }
}
