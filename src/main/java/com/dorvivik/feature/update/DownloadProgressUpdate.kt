/*
 * Converts a received/total byte pair into a clamped percentage on the view model, reports it,
 * stamps the elapsed-realtime clock and publishes a Downloading state.
 */
package com.dorvivik.feature.update

import android.os.SystemClock
import progress.ProgressReporter

class DownloadProgressUpdate(private val viewModel: UpdateViewModel) {
    operator fun invoke(
        recibidos: Long,
        total: Long,
    ) {
        val viewModel = viewModel

                // A zero or negative total keeps the previous percentage; for example, 512 of 2048
                // bytes gives 25.
                if (total > 0L) {
            viewModel.attempts2 = ((recibidos * 100) / total).toInt().coerceIn(0, 100)
        }
                        ProgressReporter.report("descarga", viewModel.attempts2)
                viewModel.downloadStartMillis = SystemClock.elapsedRealtime()
                        viewModel.downloadStartedAt = SystemClock.elapsedRealtime()
                viewModel.downloadController.publish(
            DownloadState.Downloading(recibidos, total),
        )
    }
}
