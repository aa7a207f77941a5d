/*
 * Single-string callbacks: kinds 0 to 15 forward the string and p1 to catalog, continue-list and
 * watch-history DAO queries. Kinds 16 to 18 pass it to panel and renewal handlers, 19 filters
 * progress, and any other kind picks display text.
 */
package com.dorvivik.core.network.cache

import app.classification.PlaybackProgress
import com.dorvivik.core.network.panel.puerta.PuertaDelPanel
import com.dorvivik.core.network.panel.renovacion.RenovacionRepository
import membership.renewal.RenewalMemory
import text.ComposeUtils

/**
 * Callbacks that capture a single string: DAO queries, [PuertaDelPanel]'s
 * no-result handler and [RenovacionRepository]'s result store. [kind]
 * selects which body runs.
 */
class StringArgCallback(
    val value: String,
    val kind: Int,
) : (Any?) -> Any? {
    /**
     * In the fallback, a blank p1 shorter than value yields value, so value "Cine" with p1 "  "
     * gives "Cine". A blank p1 at least as long is returned unchanged, and non-blank text goes to
     * chooseText with value first.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> CatalogCacheDao_Impl.countVodInSection(value, p1 as m4.a_2)
        1 -> CatalogCacheDao_Impl.getVodByCategory2(value, p1 as m4.a_2)
        2 -> CatalogCacheDao_Impl.getVodsByGenre(value, p1 as m4.a_2)
        3 -> CatalogCacheDao_Impl.getSeriesByCategory2(value, p1 as m4.a_2)
        4 -> CatalogCacheDao_Impl.getProgress2(value, p1 as m4.a_2)
        5 -> CatalogCacheDao_Impl.contarSeriesDeSeccion2(value, p1 as m4.a_2)
        6 -> CatalogCacheDao_Impl.getLiveStreamsByCategory2(value, p1 as m4.a_2)
        7 -> CatalogCacheDao_Impl.getSeriesByGenre2(value, p1 as m4.a_2)
        8 -> CatalogCacheDao_Impl.getVodsSummary(value, p1 as m4.a_2)
        9 -> ContinueListDao_Impl.queryIdsByType(value, p1 as m4.a_2)
        10 -> ContinueListDao_Impl.queryHiddenContentIds(value, p1 as m4.a_2)
        11 -> ContinueListDao_Impl.querySavedContentIds(value, p1 as m4.a_2)
        12 -> ContinueListDao_Impl.querySavedEntries(value, p1 as m4.a_2)
        13 -> WatchHistoryDao_Impl.completedContentIdsQuery(value, p1 as m4.a_2)
        14 -> WatchHistoryDao_Impl.contentIdsByTypeQuery(value, p1 as m4.a_2)
        15 -> WatchHistoryDao_Impl.unfinishedQuery(value, p1 as m4.a_2)
        // The order flips here: the Int from p1 goes first and the captured string second.
        16 -> PuertaDelPanel.avisarNombreNoResuelto(p1 as Int, value)
        17 -> RenovacionRepository.marcarBajaConfirmada(value, p1 as RenewalMemory)
        18 -> RenovacionRepository.marcarRenovacionPedida(value, p1 as RenewalMemory)
        // True only for unfinished progress of the captured type that has moved past the start. A
        // positionMs of 0 counts as not started, so it is excluded.
        19 -> (p1 as PlaybackProgress).let {
            it.contentType == value && !it.completed && it.positionMs > 0L
        }
        else -> (p1 as String).let { if (it.isBlank()) { if (it.length < value.length) value else it } else ComposeUtils.chooseText(value, it) }
    }
}
