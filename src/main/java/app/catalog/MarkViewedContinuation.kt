/*
 * Stores marcarVista's saved values between suspensions; each resume records the result, flags it
 * in resultBits, and calls marcarVista again passing itself as continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.catalog

import com.dorvivik.feature.catalog.CatalogViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuación de [CatalogViewModel.marcarVista]: guarda su estado entre suspensiones y la reanuda. */
internal class MarkViewedContinuation(val viewModel: CatalogViewModel, completion: Continuation<Any?>) : ContinuationImpl(completion) {
    public var s0: Any? = null
    public var s1: Any? = null
    public var s2: Any? = null
    public var iterator: Iterator<*>? = null
    public var s3: Any? = null
    public var s4: Any? = null
    public var state: Int = 0
    public var result: Any? = null
    public var resultBits: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // OR with Int.MIN_VALUE sets only the top bit, leaving any lower bits untouched.
        this.resultBits = this.resultBits or Int.MIN_VALUE
        // The cast lets marcarVista be called with null plus this object.
        @Suppress("UNCHECKED_CAST")
        val resume = viewModel::marcarVista as (Any?, Continuation<Any?>) -> Any?
        return resume(null, this)
    }
}
