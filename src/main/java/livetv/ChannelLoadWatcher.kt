package livetv

import com.dorvivik.feature.epg.LiveTvViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import loading.LoadGuard

/**
 * Runs beside a channel-list load under [guard] (kind 1, the only kind) and is cancelled when it
 * ends: a load that takes longer than [SLOW_MS] puts the list's loading notice on screen. The
 * caller takes it off when the load ends.
 */
class ChannelLoadWatcher(
    private val guard: LoadGuard,
    private val viewModel: LiveTvViewModel,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<Any?>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(SLOW_MS)
        if (guard.isBusy) viewModel._uiState.update { it.copy(loading = true) }
    }

    companion object {
        const val SLOW_MS = 500L
    }
}
