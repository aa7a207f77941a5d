/*
 * Runs one of two startup tasks chosen by kind. Kind 0 returns the result of loadUpstreamConfig.
 * Any other kind makes sure a background sync has run, waits for it, and returns whether no
 * combined settings exist yet.
 */
package app.home.state

import com.dorvivik.feature.home.HomeViewModel
import kotlinx.coroutines.flow.first

class InitialSyncLambda(val viewModel: HomeViewModel, val kind: Int) : suspend () -> Any? {
    override suspend operator fun invoke(): Any? {
        return when (kind) {
            0 -> viewModel.credentialsProvider.loadUpstreamConfig()
            else -> {
                val currentJob = viewModel.sincronizacion
                // A null or finished job is replaced, while an active job is awaited rather than
                // launched again.
                if (currentJob == null || !currentJob.isActive) {
                    viewModel.launchBackgroundSync()
                }
                // The property is read again because launchBackgroundSync may have replaced the
                // job.
                viewModel.sincronizacion?.join()
                // True when no settings are stored yet.
                viewModel.userSettingsRepository.combineSettings().first() == null
            }
        }
    }
}
