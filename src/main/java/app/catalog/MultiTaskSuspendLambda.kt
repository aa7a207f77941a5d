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
            1 -> loadShortEpg()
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

    private suspend fun loadShortEpg() {
        val liveTvViewModel = this.viewModel as LiveTvViewModel
        val upstreamLiveStream = this.lambdaState as UpstreamLiveStream

        delay(2000L)
        val zFinished = liveTvViewModel.ahora()
        // A blank channel id counts as no id, which gives an empty list and so no current program.
        val epgChannelId = upstreamLiveStream.epgChannelId?.takeUnless { it.isBlank() }
        val epgList =
            epgChannelId?.let { liveTvViewModel._uiState.value.programas[it] }
                ?: emptyList()

        // The tunnel check runs only when no program covers now, because && stops at the first
        // false.
        if (ProgramUtils.findProgramAt(epgList, zFinished) == null && TunnelMonitor.instance.checkTunnelNow()
        ) {
            val contentId = this.contentId

            // At most one fallback fetch per channel every 15 minutes, and one every 3 seconds overall.
            val shouldProceed = synchronized(liveTvViewModel.respaldoDeLaGuia) {
                val currentTime = liveTvViewModel.respaldoDeLaGuia.clock.invoke()
                val lastAttemptTime = liveTvViewModel.respaldoDeLaGuia.lastAttempts.get(contentId)
                val lastAttemptTime2 = liveTvViewModel.respaldoDeLaGuia.lastAttemptAt

                // 900000 ms is 15 minutes per channel and 3000 ms is 3 seconds across all
                // channels. Long.MIN_VALUE means no attempt yet. Example: last global attempt at
                // 10000, now 12000, a gap of 2000 < 3000, so it is refused.
                val canProceed = (lastAttemptTime == null || currentTime - lastAttemptTime >= 900000L) &&
                                 (lastAttemptTime2 == Long.MIN_VALUE || currentTime - lastAttemptTime2 >= 3000L)

                if (canProceed) {
                    // The slot is taken before fetching, so a failed fetch still counts against
                    // both limits.
                    liveTvViewModel.respaldoDeLaGuia.lastAttempts[contentId] = currentTime
                    liveTvViewModel.respaldoDeLaGuia.lastAttemptAt = currentTime

                    // Above 500 entries the map is pruned with currentTime, inside the same lock.
                    if (liveTvViewModel.respaldoDeLaGuia.lastAttempts.size > 500) {
                        liveTvViewModel.respaldoDeLaGuia.lastAttempts.entries.removeAll(
                            ActivityRevealLambda(
                                currentTime,
                                17,
                            ),
                        )
                    }
                }
                canProceed
            }

            if (shouldProceed) {
                val programs =
                    runCatching {
                        liveTvViewModel.upstreamRepository
                            .getShortEpg(this.contentId)
                            .epgListings
                    }.getOrNull() ?: emptyList()

                val filteredPrograms =
                    programs.mapNotNull { entry ->
                        val start = entry.startTimestamp ?: return@mapNotNull null
                        // Entries missing either timestamp, or with stop <= start, are dropped. A
                        // null title becomes "".
                        val stop = entry.stopTimestamp ?: return@mapNotNull null
                        if (stop > start) {
                            EpgProgram(
                                entry.title ?: "",
                                start,
                                stop,
                                entry.description,
                                null
                            )
                        } else {
                            null
                        }
                    }

                // Telemetry failures are ignored. The tag ends in the count or "nada", for example
                // "directo:guia:respaldo:12", and is cut to 64 chars.
                runCatching {
                    Telemetry.logAction(
                        ("directo:guia:respaldo:" +
                            if (filteredPrograms.isEmpty()) "nada" else filteredPrograms.size).take(64),
                    )
                }

                // The state is left untouched when nothing usable came back.
                if (filteredPrograms.isNotEmpty()) {
                    liveTvViewModel._uiState.update { uiState ->
                        uiState.copy(
                            respaldo = uiState.respaldo +
                                Pair(this.contentId, ProgramUtils.trimOverlaps(ArrayList(filteredPrograms))),
                        )
                    }
                }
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
