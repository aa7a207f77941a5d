/*
 * Holds the saved locals of a suspended PreferenceFlowMapper.emit call and re-enters emit with
 * this object when the coroutine resumes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dorvivik.app

import app.flow.PreferenceFlowMapper
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Estado guardado entre suspensiones de PreferenceFlowMapper.emit.
internal class CatalogEmitContinuation(private val emitter: PreferenceFlowMapper, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Any? = null
    var state = 0
    var valueSpill: Any? = null
    var firstValue: Any? = null
    var secondValue: Any? = null
    var thirdValue: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Keeps the raw resumed outcome, a value or a failure, for emit to read.
        this.result = result.value
        // Setting the sign bit marks a resumption, so emit takes its state from these fields
        // rather than the null value argument.
        this.state = state or Int.MIN_VALUE
        return emitter.emit(null, this)
    }
}
