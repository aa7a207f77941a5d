package com.dorvivik.feature.update

import app.retry.FlowWaiter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import com.dorvivik.feature.update.ApkUpdateManager as UpdateController

/**
 * Coroutine body of the delayed space check: wait [espera] milliseconds and for [FlowWaiter],
 * let the downloader measure the free space, then finish on the main thread.
 */
internal suspend fun UpdateController.delayedSpaceCheck(espera: Long) {
    delay(espera)
    FlowWaiter.awaitReady()
    downloader.medirEspacio()
    // aplicarEspacio runs on the main thread; the delay, the wait and the measurement stay on the
    // caller's dispatcher.
    withContext(Dispatchers.Main) { aplicarEspacio() }
}
