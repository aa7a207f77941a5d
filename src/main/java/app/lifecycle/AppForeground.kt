package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Whether the app is in front (the process lifecycle at least STARTED), read when asked. */
object AppForeground {
    val isForeground: StateFlow<Boolean>
        get() = MutableStateFlow(ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
}
