/*
 * Runs one of two device-list loads on a DevicesViewModel, picked by kind: kind 0 reloads with
 * force, and any other kind wraps a non-forced load in retryWithBackoff, keyed
 * "multidispositivos.lista".
 */
package app.account.ui

import kotlinx.coroutines.CoroutineScope
import app.retry.ScreenRecovery
import com.dorvivik.feature.profile.DevicesViewModel

private class MultidevicesListLambda(
    private val kind: Int,
    private val viewModel: DevicesViewModel,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only 0 is special-cased, so any other value takes the retry path.
        when (kind) {
            0 -> {
                viewModel.load(force = true)
            }

            else -> {
                ScreenRecovery("multidispositivos.lista")
                    .retryWithBackoff { viewModel.load(force = false) }
            }
        }
    }
}
