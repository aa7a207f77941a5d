/*
 * For every kind, asks the view model to load programs for a one-element list holding the given
 * stream.
 */
package app.livetv

import com.dorvivik.core.model.UpstreamLiveStream
import com.dorvivik.feature.epg.LiveTvViewModel
import kotlinx.coroutines.CoroutineScope

class LoadProgramsSuspend(
    private val kind: Int,
    private val stream: UpstreamLiveStream,
    private val viewModel: LiveTvViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.cargarProgramas(listOf(stream))
    }
}
