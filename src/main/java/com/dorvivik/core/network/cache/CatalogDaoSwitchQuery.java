/*
 * Maps an int kind onto one of thirty static CatalogCacheDao_Impl methods that each take only a
 * SQLiteConnection, so a single class stands in for many parameterless database callbacks. The
 * kind is fixed at construction. invoke() receives the connection, casts it and returns whatever
 * the chosen method returns, with no conversion.
 */
package com.dorvivik.core.network.cache;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class CatalogDaoSwitchQuery implements Function1 {
    // Selects which query invoke() runs.
    public final int kind;

    /**
     * There is no range check on i. Values 0 to 28 pick their own method, and any other value,
     * including negatives or 29 and above, falls through to getIdsSeriesSinFicha$lambda$1.
     */
    public CatalogDaoSwitchQuery(int i) {
        this.kind = i;
    }

    /**
     * p0 must be a SQLiteConnection, or the cast in the chosen branch throws ClassCastException
     * before the DAO method runs.
     */
    @Override
    public final Object invoke(Object p0) {
        // Callers select a method only by a bare int, so renumbering or reordering a case silently
        // changes what existing kind values run. Give a new method a new number instead.
        switch (this.kind) {
            case 0:
                return CatalogCacheDao_Impl.clearAllSeriesCategories$lambda$1(((SQLiteConnection) p0));
            case 1:
                return CatalogCacheDao_Impl.getSeriesWithoutTmdb$lambda$1(((SQLiteConnection) p0));
            case 2:
                return CatalogCacheDao_Impl.primeroDelDiario$lambda$3(((SQLiteConnection) p0));
            case 3:
                return CatalogCacheDao_Impl.contarVodSinClave$lambda$1(((SQLiteConnection) p0));
            case 4:
                return CatalogCacheDao_Impl.clearAllVod$lambda$1(((SQLiteConnection) p0));
            case 5:
                return CatalogCacheDao_Impl.getSeriesCambiadas$lambda$3(((SQLiteConnection) p0));
            case 6:
                return CatalogCacheDao_Impl.contarVodConFondo$lambda$1(((SQLiteConnection) p0));
            case 7:
                return CatalogCacheDao_Impl.clearAllVodCategories$lambda$1(((SQLiteConnection) p0));
            case 8:
                return CatalogCacheDao_Impl.getCachedVodCount$lambda$1(((SQLiteConnection) p0));
            case 9:
                return CatalogCacheDao_Impl.getSeriesStamps$lambda$1(((SQLiteConnection) p0));
            case 10:
                return CatalogCacheDao_Impl.getLiveStreamCount$lambda$1(((SQLiteConnection) p0));
            case 11:
                return CatalogCacheDao_Impl.epocaDelDiario$lambda$3(((SQLiteConnection) p0));
            case 12:
                return CatalogCacheDao_Impl.getAllVodCategories$lambda$1(((SQLiteConnection) p0));
            case 13:
                return CatalogCacheDao_Impl.getAllVod$lambda$1(((SQLiteConnection) p0));
            case 14:
                return CatalogCacheDao_Impl.readCatalogSummary$lambda$1(((SQLiteConnection) p0));
            case 15:
                return CatalogCacheDao_Impl.countCatalogChanges$lambda$2(((SQLiteConnection) p0));
            case 16:
                return CatalogCacheDao_Impl.getSeriesCategoryCount$lambda$1(((SQLiteConnection) p0));
            case 17:
                return CatalogCacheDao_Impl.getLiveCategoryCount$lambda$1(((SQLiteConnection) p0));
            case 18:
                return CatalogCacheDao_Impl.queryVodWithGenre$lambda$1(((SQLiteConnection) p0));
            case 19:
                return CatalogCacheDao_Impl.getSeriesCategorias$lambda$1(((SQLiteConnection) p0));
            case 20:
                return CatalogCacheDao_Impl.titulosUnicosSeries$lambda$1(((SQLiteConnection) p0));
            case 21:
                return CatalogCacheDao_Impl.getVodListado$lambda$1(((SQLiteConnection) p0));
            case 22:
                return CatalogCacheDao_Impl.getVodsWithoutTmdb$lambda$1(((SQLiteConnection) p0));
            case 23:
                return CatalogCacheDao_Impl.queryVodGenres$lambda$1(((SQLiteConnection) p0));
            case 24:
                return CatalogCacheDao_Impl.getSeriesTitles$lambda$1(((SQLiteConnection) p0));
            case 25:
                return CatalogCacheDao_Impl.seriesConLogo$lambda$1(((SQLiteConnection) p0));
            case 26:
                return CatalogCacheDao_Impl.getNombresVod$lambda$1(((SQLiteConnection) p0));
            case 27:
                return CatalogCacheDao_Impl.getVodCategoryCount$lambda$1(((SQLiteConnection) p0));
            case 28:
                return CatalogCacheDao_Impl.countVodNotTmdbCached$lambda$1(((SQLiteConnection) p0));
            // The default doubles as case 29 and as the catch-all for out-of-range kinds.
            default:
                return CatalogCacheDao_Impl.getIdsSeriesSinFicha$lambda$1(((SQLiteConnection) p0));
        }
    }
}
