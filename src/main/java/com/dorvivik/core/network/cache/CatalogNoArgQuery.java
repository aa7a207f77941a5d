/*
 * Selects, by int kind, one of thirty static CatalogCacheDao_Impl methods whose only input is a
 * SQLiteConnection, so a single class covers many parameterless statements. invoke() casts its
 * argument and returns the chosen method's result as an untyped Object with no conversion. The
 * class has the same shape as CatalogDaoSwitchQuery but a different set of methods, so a given
 * kind number means a different call in each class.
 */
package com.dorvivik.core.network.cache;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class CatalogNoArgQuery implements Function1 {
    // Selects which query invoke() runs.
    public final int kind;

    /**
     * No validation: kinds 0 to 28 map to their own case, and every other int, negative or large,
     * runs getDetailCachedVodIds$lambda$1.
     */
    public CatalogNoArgQuery(int i) {
        this.kind = i;
    }

    /**
     * An argument that is not a connection fails the cast with ClassCastException before any DAO
     * method is reached. A null argument passes the cast and is handed on as null.
     */
    @Override
    public final Object invoke(Object p0) {
        // Numbers are the only link between callers and methods, so inserting or reordering cases
        // changes what existing kind values run.
        switch (this.kind) {
            case 0:
                return CatalogCacheDao_Impl.pasarLaGuiaNueva$lambda$2(((SQLiteConnection) p0));
            case 1:
                return CatalogCacheDao_Impl.contarSeriesSinNormalizar$lambda$2(((SQLiteConnection) p0));
            case 2:
                return CatalogCacheDao_Impl.contarSeriesCaratulaFueraDeTmdb$lambda$1(((SQLiteConnection) p0));
            case 3:
                return CatalogCacheDao_Impl.countUnclassifiedSeries$lambda$1(((SQLiteConnection) p0));
            case 4:
                return CatalogCacheDao_Impl.vodConLogo$lambda$1(((SQLiteConnection) p0));
            case 5:
                return CatalogCacheDao_Impl.readCatalogTotals$lambda$1(((SQLiteConnection) p0));
            case 6:
                return CatalogCacheDao_Impl.contarSeriesConGenero$lambda$2(((SQLiteConnection) p0));
            case 7:
                return CatalogCacheDao_Impl.contarSeriesConFondo$lambda$2(((SQLiteConnection) p0));
            case 8:
                return CatalogCacheDao_Impl.readCatalogIndex$lambda$1(((SQLiteConnection) p0));
            case 9:
                return CatalogCacheDao_Impl.getSavedSeriesGenres$lambda$1(((SQLiteConnection) p0));
            case 10:
                return CatalogCacheDao_Impl.contarVodSinNormalizar$lambda$2(((SQLiteConnection) p0));
            case 11:
                return CatalogCacheDao_Impl.titulosUnicosVod$lambda$1(((SQLiteConnection) p0));
            case 12:
                return CatalogCacheDao_Impl.getAllSeries$lambda$1(((SQLiteConnection) p0));
            case 13:
                return CatalogCacheDao_Impl.ultimoDelDiario$lambda$3(((SQLiteConnection) p0));
            case 14:
                return CatalogCacheDao_Impl.getAllLiveStreamIds$lambda$2(((SQLiteConnection) p0));
            case 15:
                return CatalogCacheDao_Impl.contarSeriesConLogo$lambda$1(((SQLiteConnection) p0));
            case 16:
                return CatalogCacheDao_Impl.getGenerosDeSeries$lambda$1(((SQLiteConnection) p0));
            case 17:
                return CatalogCacheDao_Impl.readCatalogMarkers$lambda$1(((SQLiteConnection) p0));
            case 18:
                return CatalogCacheDao_Impl.getVodParaClasificar$lambda$1(((SQLiteConnection) p0));
            case 19:
                return CatalogCacheDao_Impl.getAllSeriesCategories$lambda$1(((SQLiteConnection) p0));
            case 20:
                return CatalogCacheDao_Impl.querySeriesWithGenre$lambda$1(((SQLiteConnection) p0));
            case 21:
                return CatalogCacheDao_Impl.readCatalogStamps$lambda$1(((SQLiteConnection) p0));
            case 22:
                return CatalogCacheDao_Impl.countVodUnclassified$lambda$2(((SQLiteConnection) p0));
            case 23:
                return CatalogCacheDao_Impl.getSeriesGenreCombinations$lambda$1(((SQLiteConnection) p0));
            case 24:
                return CatalogCacheDao_Impl.getSeriesParaClasificar$lambda$2(((SQLiteConnection) p0));
            case 25:
                return CatalogCacheDao_Impl.ultimoFinDeLaGuia$lambda$3(((SQLiteConnection) p0));
            case 26:
                return CatalogCacheDao_Impl.indiceVodEntero$lambda$1(((SQLiteConnection) p0));
            case 27:
                return CatalogCacheDao_Impl.contarVodConLogo$lambda$2(((SQLiteConnection) p0));
            case 28:
                return CatalogCacheDao_Impl.countShortMovies100$lambda$1(((SQLiteConnection) p0));
            // The default covers kind 29 and all out-of-range values.
            default:
                return CatalogCacheDao_Impl.getDetailCachedVodIds$lambda$1(((SQLiteConnection) p0));
        }
    }
}
