package com.dorvivik.feature.update

import com.dorvivik.core.network.update.ApkInfo

/**
 * Coroutine body that hands [info] to [processApk] with `isAsset = false`.
 */
internal suspend fun UpdateController.processApk(info: ApkInfo) {
    // The explicit isAsset argument selects the two-argument processApk, not this one-argument
    // wrapper.
    processApk(info, isAsset = false)
}
