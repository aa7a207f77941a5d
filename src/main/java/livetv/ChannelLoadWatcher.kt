package livetv

import com.dorvivik.feature.epg.LiveTvViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import loading.LoadGuard

/**
 * Runs beside a channel-list load under [guard] (kind 1, the only kind) and is cancelled when it
 * ends: once the load has taken [SLOW_MS], the list screen says that it is still on its way.
 * The caller clears the message when the load ends.
 */
class ChannelLoadWatcher(
    private val guard: LoadGuard,
    private val viewModel: LiveTvViewModel,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<Any?>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(SLOW_MS)
        if (guard.isBusy) viewModel._uiState.update { it.copy(statusMessage = "La lista de canales tarda en llegar…") }
    }

    companion object {
        const val SLOW_MS = 5_000L
    }
}
