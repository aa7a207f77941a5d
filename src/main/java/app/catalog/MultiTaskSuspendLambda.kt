package app.catalog

import app.common.EmitLambda
import app.livetv.EpgProgram
import app.livetv.ProgramUtils
import app.player.PlayerUiState
import app.retry.ScreenRecovery
import app.telemetry.Telemetry
import tunnel.TunnelMonitor
import com.dorvivik.core.model.UpstreamLiveStream
import com.dorvivik.core.network.cache.ActivityRevealLambda
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import com.dorvivik.feature.catalog.ContentDetailViewModel
import com.dorvivik.feature.epg.LiveTvViewModel
import com.dorvivik.feature.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * One suspend task type with three jobs chosen by kind. Each constructor fixes kind and decides
 * what lambdaState and any hold: a content-type String, an UpstreamLiveStream or a title.
 */
class MultiTaskSuspendLambda private constructor(
    val kind: Int,
    val contentId: Int,
    val viewModel: Any,
    val lambdaState: Any,
    val any: Any?,
    val tipoDeAviso: TipoDeAviso?,
    val id: String?,
) : suspend (CoroutineScope) -> Unit {
    constructor(
        screenRecovery: ScreenRecovery,
        viewModel: ContentDetailViewModel,
        contentId: Int,
        contentType: String,
    ) : this(0, contentId, viewModel, contentType, screenRecovery, null, null)

    constructor(
        row: Int,
        currentRow: UpstreamLiveStream,
        viewModel: LiveTvViewModel,
    ) : this(1, row, viewModel, currentRow, null, null, null)

    constructor(
        playerViewModel: PlayerViewModel,
        type: TipoDeAviso,
        title: String,
        state: PlayerUiState,
        contentId: Int,
        episodeId: String,
    ) : this(2, contentId, playerViewModel, title, state, type, episodeId)

    /**
     * kind 0 retries the detail load, kind 1 fetches a fallback guide, and any other kind sends a
     * notice.
     */
    override suspend fun invoke(continuation: CoroutineScope) {
        when (this.kind) {
            0 -> retryLoadDetail(continuation)
            1 -> (viewModel as LiveTvViewModel).loadShortEpg(contentId, lambdaState as UpstreamLiveStream)
            else -> notifyCancellations()
        }
    }

    private suspend fun retryLoadDetail(coroutineScope: CoroutineScope) {
        val screenRecovery = this.any as ScreenRecovery
        val viewModel = this.viewModel as ContentDetailViewModel
        val contentType = this.lambdaState as String
        val contentId = this.contentId

        // This job runs beside the backoff loop. It is cancelled in finally so it never outlives
        // the retry, even when retryWithBackoff throws.
        val retry = coroutineScope.launch(block = EmitLambda(screenRecovery, viewModel, null, 18))

        try {
            val retryLambda = EventEmitLambda(coroutineScope, contentType, viewModel, contentId, null)
            screenRecovery.retryWithBackoff(retryLambda)
        } finally {
            retry.cancel(null)
        }

        // Reloads only if the screen still shows this content and still holds an error. A user who
        // moved on is left alone.
        if (viewModel.contentId == contentId) {
            val uiState = viewModel._uiState.value
            if (uiState.error != null) {
                viewModel.loadDetail(contentId, contentType)
            }
        }
    }


    private suspend fun notifyCancellations() {
        val playerViewModel = this.viewModel as PlayerViewModel
        val playerUiState = this.any as PlayerUiState

        val rawName = playerUiState.title
        // A blank title is sent as "Título".
        val name = if (rawName.isBlank()) "Título" else rawName

        // tipoDeAviso and id are non-null only through the six-argument constructor, which is the
        // one that sets kind 2.
        playerViewModel.avisos.notificarCortes(
            this.tipoDeAviso!!,
            this.lambdaState as String,
            name,
            this.contentId,
            this.id!!,
        )
    }
}
