/*
 * Suspending extension that lets an ApkUpdateManager delegate a refresh to its permissionGate.
 */
package com.dorvivik.feature.update

import com.dorvivik.feature.update.ApkUpdateManager as UpdateController

/** Re-read the install-permission gate. */
internal suspend fun UpdateController.refreshPermission() {
    // Runs in the caller's coroutine context, since this function switches no dispatcher.
    permissionGate.refresh()
}
