/*
 * Sets loading and clears any previous error in the devices state, then runs a non-forced load, so
 * the flag is already set when loading begins.
 */
package app.account.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import com.dorvivik.feature.profile.DevicesViewModel

private class StartLoadingLambda(
    private val viewModel: DevicesViewModel,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel._uiState.update { it.copy(loading = true, error = null) }
        viewModel.load(force = false)
    }
}
