/*
 * Flushes telemetry, ignoring any failure, then returns whatever the trigger's log uploader yields
 * from enviarSiProcede.
 */
package com.dorvivik.app

import kotlinx.coroutines.CoroutineScope
import app.telemetry.Telemetry
import com.dorvivik.app.ExitCoordinator as LogUploadTrigger

class LogUploadLambda(
    private val trigger: LogUploadTrigger,
) {
    suspend fun invoke(coroutineScope: CoroutineScope): Any? {
        runCatching { Telemetry.flush() }
        return trigger.logUploader.enviarSiProcede()
    }
}
