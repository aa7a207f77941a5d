/*
 * Draws one channel card in a lazy list from the stream at the given index and the schedule the UI
 * state resolves for it, marking it active only when pasarAMosaico is false and the index equals
 * the state's channel.
 */
package app.livetv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorvivik.core.model.UpstreamLiveStream

/** Una fila de canal con la programación que [LiveTvUiState] resuelve para él. */
class StreamItemLambda(
    private val streams: List<UpstreamLiveStream>,
    private val uiState: LiveTvUiState,
    private val now: Long,
    private val pasarAMosaico: Boolean,
    private val state: LiveTvState,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, idx: Int) {
        // idx must be a valid index into streams, otherwise this throws.
        val stream = streams[idx]
        val programas = uiState.resolveSchedule(stream)
        StreamCard(
            stream = stream,
            schedule = programas,
            now = now,
            active = !pasarAMosaico && idx == state.channel,
        )
    }
}
