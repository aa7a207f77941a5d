/*
 * Holds the state of a suspended cargarProgramas call between resumes, with slots for maps, an
 * iterator, the current item and index, a timestamp and counters. invokeSuspend reads none of
 * those slots. It stores the outcome in result, sets the sign bit of label and calls
 * cargarProgramas with null as its first argument and this object as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.home.state

import com.dorvivik.feature.home.HomeViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CargarProgramasContinuation(
    val viewModel: HomeViewModel,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    var pending: Any? = null
    var programsByChannel: Map<String, Any?>? = null
    var cache: Map<String, Any?>? = null
    var iterator: Iterator<Any?>? = null
    var item: Any? = null
    var programsById: Map<String, Any?>? = null
    var currentIndex: Int? = null
    var timestamp: Long = 0L
    var size: Int = 0
    var count: Int = 0

    @Suppress("UNCHECKED_CAST")
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Only the top bit changes, so the step survives; for example, label 2 becomes
        // Int.MIN_VALUE + 2.
        label = label or Int.MIN_VALUE
        return (viewModel::cargarProgramas as (Any?, Continuation<Any?>) -> Any?).invoke(null, this)
    }
}
