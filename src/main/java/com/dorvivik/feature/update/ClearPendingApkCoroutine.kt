package com.dorvivik.feature.update

import com.dorvivik.feature.update.ApkUpdateManager as UpdateController

/** Drop the persisted pending APK reference. */
internal suspend fun UpdateController.clearPendingApk() {
    // Unlike pendingApkCleanup, this clears the reference without checking which version it holds.
    repository.clearPendingApk()
}
