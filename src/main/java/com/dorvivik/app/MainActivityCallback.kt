/*
 * Turns one callback value into an activity action chosen by kind. Kinds 0 and 1 cast the value to
 * Reason, a Compose KeyEvent, and return ReasonHandler's Boolean. Kinds 2, 3 and 4, and any
 * unknown kind, launch MainActivityFlagCoroutine on the lifecycle scope with the value as a
 * Boolean and a last argument of 1, 2, 3 or 0. Kind 5 runs an account reset. The launching
 * branches return Unit without waiting for their coroutine.
 */
package com.dorvivik.app

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import androidx.compose.ui.input.key.KeyEvent as Reason

class MainActivityCallback(private val activity: MainActivity, private val kind: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        val handled: Boolean
        when (kind) {
            // A value that is not a Reason throws ClassCastException here instead of returning
            // false.
            0 -> handled = ReasonHandler.handle(activity, value as Reason)
            1 -> handled = ReasonHandler.handle(activity, value as Reason)
            2 -> {
                activity.lifecycleScope.launch(block = MainActivityFlagCoroutine(activity, value as Boolean, null, 1))
                return Unit
            }
            3 -> {
                activity.lifecycleScope.launch(block = MainActivityFlagCoroutine(activity, value as Boolean, null, 2))
                return Unit
            }
            4 -> {
                activity.lifecycleScope.launch(block = MainActivityFlagCoroutine(activity, value as Boolean, null, 3))
                return Unit
            }
            5 -> {
                val onDone = value as () -> Unit
                // AppCoroutineBlock's kind 6 (resetAccountFromActivity): a failed reset is ignored,
                // and the callback and clearSessionInvalid still run.
                activity.lifecycleScope.launch {
                    runCatching { activity.resetter.resetAccount() }
                    onDone()
                    activity.panelConfigRepository.clearSessionInvalid()
                }
                return Unit
            }
            else -> {
                activity.lifecycleScope.launch(block = MainActivityFlagCoroutine(activity, value as Boolean, null, 0))
                return Unit
            }
        }
        // Only kinds 0 and 1 reach here; every other branch returns Unit earlier.
        return handled
    }
}
