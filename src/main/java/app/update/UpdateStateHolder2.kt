/*
 * Holds the current update state, starting at UpToDate, behind read-only flows. setState replaces
 * that state, resets the private checking flag and increments channelChangeTick, so every call
 * emits a new tick even when the new state equals the old one.
 */
package app.update

import com.dorvivik.core.network.update.UpdateState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class UpdateStateHolder2 {
    private val _updateState = MutableStateFlow<UpdateState>(UpdateState.UpToDate)
    val updateState: StateFlow<UpdateState> = _updateState.asStateFlow()

    private val _isChecking = MutableStateFlow(false)

    private val _channelChangeTick = MutableStateFlow(0)
    val channelChangeTick: StateFlow<Int> = _channelChangeTick.asStateFlow()

    fun setState(newState: UpdateState) {
        _updateState.value = newState
        _isChecking.value = false
        _channelChangeTick.value = _channelChangeTick.value + 1
    }
}
