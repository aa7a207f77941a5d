/*
 * Holds the state of a suspended computeGenreSignal call, with slots for a genre, two sets, a
 * frequency map, an iterator, a WatchHistoryEntity and two Long values. Each resume records the
 * outcome and sets the sign bit of label. It then calls computeGenreSignal with null for both
 * ordinary arguments and this object as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.home.state

import com.dorvivik.core.network.cache.WatchHistoryEntity
import com.dorvivik.feature.home.HomeViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ComputeGenreSignalContinuation(
    val viewModel: HomeViewModel,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var genre: String? = null
    var seen: Set<Any?>? = null
    var pending: Any? = null
    var genres: Set<Any?>? = null
    var frequency: Map<Any?, Any?>? = null
    var iterator: Iterator<Any?>? = null
    var entry: WatchHistoryEntity? = null
    var newestEntryMs: Long = 0L
    var timestamp: Long = 0L
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    @Suppress("UNCHECKED_CAST")
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // After the OR, the lower bits of label still hold the step number.
        label = label or Int.MIN_VALUE
        return (viewModel::computeGenreSignal as (Any?, Any?, Continuation<Any?>) -> Any?).invoke(null, null, this)
    }
}
