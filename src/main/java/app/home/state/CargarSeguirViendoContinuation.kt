/*
 * Holds the state of a suspended cargarSeguirViendo call, with slots for two iterators, four
 * entries, a title and a progress item. Each resume writes the outcome to resultB, sets the sign
 * bit of label and passes this same object back to cargarSeguirViendo as its only argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.home.state

import com.dorvivik.feature.home.HomeViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CargarSeguirViendoContinuation(
    val viewModel: HomeViewModel,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    /**
     * An untyped slot kept apart from the resume outcome, which invokeSuspend stores in resultB.
     */
    var result: Any? = null
    var label: Int = 0
    var itemIterator: Iterator<Any?>? = null
    var iterator: Iterator<Any?>? = null
    var resultA: Any? = null
    var resultB: Result<Any?> = Result.success(null)
    var entryA: Any? = null
    var entryB: Any? = null
    var entryC: Any? = null
    var entryD: Any? = null
    var title: String? = null
    var progressItem: Any? = null

    @Suppress("UNCHECKED_CAST")
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.resultB = result
        label = label or Int.MIN_VALUE
        return (viewModel::cargarSeguirViendo as (Continuation<Any?>) -> Any?).invoke(this)
    }
}
