/*
 * Holds an activity, account source, tag and action, and execute passes all four unchanged to
 * RestartManager.restart.
 */
package com.dorvivik.app

import android.app.Activity
import app.retry.AccountSource

class ActivityActionRunner(
    private val activity: Activity,
    private val controller: AccountSource,
    private val tag: String,
    private val action: suspend () -> Unit
) {
    suspend fun execute() = RestartManager.restart(activity, controller, tag, action)
}
