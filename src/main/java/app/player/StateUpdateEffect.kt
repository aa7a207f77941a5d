package app.player

import app.coroutines.CoroutineScope
import d.PredictiveBackHandlerCallback
import k0.MutableState

// Effect body: modes 0 and 1 update a state when active, mode 2 applies the
// enabled flag to a back callback.
class StateUpdateEffect private constructor(
    @JvmField val mode: Int,
    @JvmField val target: Any,
    @JvmField val active: Boolean,
) : suspend (CoroutineScope) -> Unit {

    constructor(
        target: PredictiveBackHandlerCallback,
        active: Boolean,
    ) : this(mode = 2, target = target, active = active)

    constructor(
        active: Boolean,
        target: MutableState<Boolean?>,
        mode: Int,
    ) : this(mode = mode, target = target, active = active)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        // Modes other than 0 and 1 take the callback branch, so the state constructor must pass 0
        // or 1. When not active, the state is left untouched.
        when (mode) {
            0 -> {
                if (active) {
                    (target as MutableState<Boolean?>).value = true
                }
            }
            1 -> {
                if (active) {
                    (target as MutableState<Boolean?>).value = null
                }
            }
            else -> {
                val target = target as PredictiveBackHandlerCallback
                val active = active
                // Cancel the pending back instance when an idle, enabled callback is disabled.
                if (!active && !target.isActive && target.isEnabled) {
                    target.onBackInstance?.cancel()
                }
                // Set only after the check above, which needs the previous enabled value.
                target.isEnabled = active
                // Notified on every run, even when the value did not change.
                target.enabledChangedCallback?.invoke()
            }
        }
    }
}
