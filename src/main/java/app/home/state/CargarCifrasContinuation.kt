/*
 * Holds the state of a suspended cargarCifras call. Each resume stores the outcome, flags label
 * and hands this same object back to cargarCifras as its only argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.home.state

import com.dorvivik.feature.home.HomeViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CargarCifrasContinuation(
    val viewModel: HomeViewModel,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    @Suppress("UNCHECKED_CAST")
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // OR with Int.MIN_VALUE sets just the sign bit and keeps the step number in the lower
        // bits.
        label = label or Int.MIN_VALUE
        return (viewModel::cargarCifras as (Continuation<Any?>) -> Any?).invoke(this)
    }
}
