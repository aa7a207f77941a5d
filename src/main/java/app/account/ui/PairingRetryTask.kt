package app.account.ui

import app.retry.FlowWaiter
import app.retry.RetryBackoff
import app.telemetry.Telemetry
import com.dorvivik.core.network.panel.devices.PairingError
import com.dorvivik.feature.profile.AddDeviceViewModel
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * Waits for [FlowWaiter], pauses for the server's short wait or the retry backoff, waits again,
 * logs the retry and reloads the pairing screen.
 */
private class PairingRetryTask(
    private val esperaCorta: PairingError.EsperaCorta?,
    private val attempt: Int,
    private val viewModel: AddDeviceViewModel,
) {
    suspend fun run() {
        FlowWaiter.awaitReady()
        // A server short wait of 3 s becomes 3500 ms, adding a 500 ms margin. Otherwise the wait
        // is the jittered backoff for this attempt.
        delay(
            esperaCorta?.let { it.segundos * 1000L + 500L }
                ?: RetryBackoff.jitteredDelay(attempt, Random.nextDouble()),
        )
        // Readiness is checked again because it may change during the pause.
        FlowWaiter.awaitReady()
        // The log shows the attempt 1-based, and a logging failure does not block the reload.
        runCatching { Telemetry.logAction("recuperacion:multidispositivos.vincular:${attempt + 1}:reintenta") }
        viewModel.cargarAlEntrar()
    }
}
