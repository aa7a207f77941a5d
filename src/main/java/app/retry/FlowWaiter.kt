/*
 * Exposes a shared boolean flow with a read-only view. awaitReady suspends until a value passes
 * the BooleanLambda predicate.
 */
package app.retry

import app.catalog.BooleanLambda
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

sealed class FlowWaiter {
    companion object {
        val stateFlag: MutableStateFlow<Boolean> = MutableStateFlow(false)
        val stateFlow: StateFlow<Boolean> = stateFlag.asStateFlow()
        @Volatile
        var lastTimestamp: Long = 0

        suspend fun awaitReady() {
            // first returns at once if the current value already matches.
            stateFlow.first(BooleanLambda(mode = 2))
        }
    }
}
