/*
 * Decides, once a minute, what happens to the news item held in currentNewsState when the call
 * starts: show it, keep waiting, or drop it. Showing copies the item into shownNewsState. Showing
 * and dropping both clear the shared novelty flow, log a telemetry key and then return.
 */
package app.ui4

import androidx.compose.runtime.MutableState
import app.classification.NewsItem
import app.classification.NoveltyDecision
import app.classification.NoveltyKeys as Novedades
import app.telemetry.Telemetry
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

suspend fun ExpiryWatcher(
    isPaused: Boolean,
    hasPausedOnce: Boolean,
    currentNewsState: MutableState<NewsItem?>,
    shownNewsState: MutableState<NewsItem?>
) {
    // The item is read only once, so this loop never sees later changes to currentNewsState.
    val newsItem = currentNewsState.value ?: return

    while (true) {
        val now = System.currentTimeMillis()
        val createdAt = newsItem.createdAtMs
        // Items older than one hour (or dated in the future) are dropped; fresh ones wait while paused
        val decision = if (now - createdAt <= 3_600_000L && now >= createdAt) {
            if (!isPaused && !hasPausedOnce) NoveltyDecision.ENSENAR else NoveltyDecision.ESPERAR
        } else {
            NoveltyDecision.DESCARTAR
        }
        when (decision) {
            NoveltyDecision.DESCARTAR -> {
                // Clears the flow only if it still holds this item, so a newer item stored in the
                // meantime is kept.
                Novedades.stateFlow.update { if (it == newsItem) null else it }
                runCatching {
                    Telemetry.logAction(
                        Novedades.buildNoveltyKey("descartado", newsItem)
                    )
                }
                return
            }
            NoveltyDecision.ENSENAR -> {
                shownNewsState.value = newsItem
                Novedades.stateFlow.update { if (it == newsItem) null else it }
                runCatching {
                    Telemetry.logAction(
                        Novedades.buildNoveltyKey("aviso", newsItem)
                    )
                }
                return
            }
            NoveltyDecision.ESPERAR -> {
                // isPaused and hasPausedOnce are fixed for the whole call, so a waiting item is
                // rechecked each minute until it is over an hour old, and then it is dropped.
                delay(60_000L)
            }
        }
    }
}
