/*
 * Binds one int to a family of static two-argument helpers so that each can be used as a
 * one-argument Kotlin Function1. invoke passes the stored number first and the call's argument,
 * cast to m4.a_2, second. The variant picks the helper: 0 to 26 reach CatalogCacheDao_Impl, while
 * 27, 28 and every other value reach WatchHistoryDao_Impl. Both fields are final, so the same key
 * and routing apply to every invocation.
 */
package com.dorvivik.core.network.cache;

import kotlin.jvm.functions.Function1;

/** Merged DAO callbacks taking one int argument; {@code variant} selects the helper. */
public final class CatalogIntQuery implements Function1 {
    /**
     * Routing key; unlisted values, negatives included, select the default branch rather than
     * failing.
     */
    public final int variant;
    /**
     * Captured int, passed unchanged as the first argument of whichever helper runs.
     */
    public final int number;

    /**
     * The number comes before the variant here, the reverse of the field order, so new
     * CatalogIntQuery(7, 3) stores number 7 and routes to case 3, removeTmdbFromVod(7, ...).
     */
    public CatalogIntQuery(int number, int variant) {
        this.variant = variant;
        this.number = number;
    }

    @Override
    public final Object invoke(Object obj) {
        // Every branch casts the argument to m4.a_2, so any other type throws ClassCastException,
        // while null passes the cast and reaches the helper as null.
        switch (variant) {
            case 0:
                return CatalogCacheDao_Impl.getRecentlyAddedSeries2(number, (m4.a_2) obj);
            case 1:
                return CatalogCacheDao_Impl.catalogQueryById(number, (m4.a_2) obj);
            case 2:
                return CatalogCacheDao_Impl.getUncachedSeries2(number, (m4.a_2) obj);
            case 3:
                return CatalogCacheDao_Impl.removeTmdbFromVod(number, (m4.a_2) obj);
            case 4:
                return CatalogCacheDao_Impl.retirarTmdbDeSerie2(number, (m4.a_2) obj);
            case 5:
                return CatalogCacheDao_Impl.getSeriesWithoutTitleKey(number, (m4.a_2) obj);
            case 6:
                return CatalogCacheDao_Impl.getMovieDetail(number, (m4.a_2) obj);
            case 7:
                return CatalogCacheDao_Impl.getSeries2(number, (m4.a_2) obj);
            case 8:
                return CatalogCacheDao_Impl.startTmdbSeriesRetry(number, (m4.a_2) obj);
            case 9:
                return CatalogCacheDao_Impl.startTmdbVodRetry(number, (m4.a_2) obj);
            case 10:
                return CatalogCacheDao_Impl.getRecentSeriesWithoutTmdb2(number, (m4.a_2) obj);
            case 11:
                return CatalogCacheDao_Impl.canalesSinNormalizar2(number, (m4.a_2) obj);
            case 12:
                return CatalogCacheDao_Impl.getSeriesSection(number, (m4.a_2) obj);
            case 13:
                return CatalogCacheDao_Impl.catalogRowsById(number, (m4.a_2) obj);
            case 14:
                return CatalogCacheDao_Impl.caducarFichaSerie2(number, (m4.a_2) obj);
            case 15:
                return CatalogCacheDao_Impl.catalogEntryById(number, (m4.a_2) obj);
            case 16:
                return CatalogCacheDao_Impl.getVodSection(number, (m4.a_2) obj);
            case 17:
                return CatalogCacheDao_Impl.getVodsWithDurationStringOnly2(number, (m4.a_2) obj);
            case 18:
                return CatalogCacheDao_Impl.getVod2(number, (m4.a_2) obj);
            case 19:
                return CatalogCacheDao_Impl.catalogItemsById(number, (m4.a_2) obj);
            case 20:
                return CatalogCacheDao_Impl.catalogRecordById(number, (m4.a_2) obj);
            case 21:
                return CatalogCacheDao_Impl.getVodsWithoutTitleKey(number, (m4.a_2) obj);
            case 22:
                return CatalogCacheDao_Impl.getSeriesContentUpdatedAt(number, (m4.a_2) obj);
            case 23:
                return CatalogCacheDao_Impl.getRecentVodsWithoutTmdb2(number, (m4.a_2) obj);
            case 24:
                return CatalogCacheDao_Impl.getRecentlyAddedVod2(number, (m4.a_2) obj);
            case 25:
                return CatalogCacheDao_Impl.getUncachedVod2(number, (m4.a_2) obj);
            case 26:
                return CatalogCacheDao_Impl.vodSinNormalizar2(number, (m4.a_2) obj);
            case 27:
                return WatchHistoryDao_Impl.lastWatchedEpisodeQuery(number, (m4.a_2) obj);
            case 28:
                return WatchHistoryDao_Impl.vodProgressQuery(number, (m4.a_2) obj);
            // Reached for 29 and for every value not matched above.
            default:
                return WatchHistoryDao_Impl.completedEpisodeIdsQuery(number, (m4.a_2) obj);
        }
    }
}
