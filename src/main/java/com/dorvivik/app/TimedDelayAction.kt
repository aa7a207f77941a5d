/*
 * Suspends the caller for delayMs milliseconds without blocking a thread.
 */
package com.dorvivik.app

import kotlinx.coroutines.delay

class TimedDelayAction {
    suspend fun execute(delayMs: Long) {
        delay(delayMs)
    }
}
