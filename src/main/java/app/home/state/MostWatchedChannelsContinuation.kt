/*
 * Keeps the suspended state of HomeViewModel.getMostWatchedChannels between resumptions. It stores
 * spilled values, the last result and a label marking where execution continues. invokeSuspend
 * records the incoming result, flags the label and calls getMostWatchedChannels again with this
 * same object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.home.state

import com.dorvivik.feature.home.HomeViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Holds the suspended state of HomeViewModel.getMostWatchedChannels between resumptions.
class MostWatchedChannelsContinuation(
    val viewModel: HomeViewModel,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var spilledValue1: Any? = null
    var spilledValue2: Any? = null
    var spilledValue3: Any? = null
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit marks this call as a resumption, and the lower bits keep the resume
        // point.
        this.label = this.label or Int.MIN_VALUE
        return viewModel.getMostWatchedChannels(this)
    }
}
