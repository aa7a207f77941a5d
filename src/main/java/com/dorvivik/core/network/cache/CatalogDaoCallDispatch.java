/*
 * Adapts many one-argument static helpers to one Kotlin Function1 type, and the int chosen at
 * construction picks which helper receives the argument on every invoke call. Cases 0 to 17 go to
 * CatalogCacheDao_Impl, 19 to ContinueListDao_Impl and 20 to 23 to WatchHistoryDao_Impl, each
 * after casting the argument to m4.a_2. Cases 24 to 28 and the default route to Cargador,
 * Cargadores and ServidorLocal with Long, Suceso, Cargador or Byte casts. The instance holds no
 * other state, so repeated calls with it always follow the same route.
 */
package com.dorvivik.core.network.cache;

import com.dorvivik.core.network.cargador.Cargador;
import com.dorvivik.core.network.cargador.Cargadores;
import com.dorvivik.core.network.cargador.ServidorLocal;

import kotlin.jvm.functions.Function1;

/** Merged single-argument callbacks; {@code variant} selects which target runs. */
public final class CatalogDaoCallDispatch implements Function1 {
    /**
     * Fixed routing key read by invoke; 0 to 28 select a named case, and every other value,
     * negatives included, falls to the default branch instead of failing.
     */
    public final int variant;

    public CatalogDaoCallDispatch(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each branch's cast must fit what the caller passes: a Long given to variant 0, for
        // example, throws ClassCastException before any helper runs, while a null argument passes
        // every cast unchanged.
        switch (variant) {
            case 0:
                return CatalogCacheDao_Impl.catalogQuery((m4.a_2) obj);
            case 1:
                return CatalogCacheDao_Impl.countVodWithGenre((m4.a_2) obj);
            case 2:
                return CatalogCacheDao_Impl.titulosVod2((m4.a_2) obj);
            case 3:
                return CatalogCacheDao_Impl.getSeriesSinClasificar2((m4.a_2) obj);
            case 4:
                return CatalogCacheDao_Impl.countShortMovies902((m4.a_2) obj);
            case 5:
                return CatalogCacheDao_Impl.contarVodConReintentoTmdb2((m4.a_2) obj);
            case 6:
                return CatalogCacheDao_Impl.getVodsWithTmdbButNoDuration2((m4.a_2) obj);
            case 7:
                return CatalogCacheDao_Impl.getFullSeriesIndex((m4.a_2) obj);
            case 8:
                return CatalogCacheDao_Impl.getIdsVodSinFicha((m4.a_2) obj);
            case 9:
                return CatalogCacheDao_Impl.catalogRowsQuery((m4.a_2) obj);
            case 10:
                return CatalogCacheDao_Impl.clearNewEpgGuide((m4.a_2) obj);
            case 11:
                return CatalogCacheDao_Impl.getSeriesCount2((m4.a_2) obj);
            case 12:
                return CatalogCacheDao_Impl.getVodWithoutGenre2((m4.a_2) obj);
            case 13:
                return CatalogCacheDao_Impl.countUnnormalizedLiveChannels((m4.a_2) obj);
            case 14:
                return CatalogCacheDao_Impl.getAllLiveCategories2((m4.a_2) obj);
            case 15:
                return CatalogCacheDao_Impl.countVodsWithoutDuration2((m4.a_2) obj);
            case 16:
                return CatalogCacheDao_Impl.getVodCount2((m4.a_2) obj);
            case 17:
                return CatalogCacheDao_Impl.getAllLiveStreams2((m4.a_2) obj);
            case 18:
                // Only branch that forwards the argument without a cast, so an object of any type
                // reaches the helper here.
                return ComparacionEnContinuo.unitResult(obj);
            case 19:
                return ContinueListDao_Impl.clearAllRows((m4.a_2) obj);
            case 20:
                return WatchHistoryDao_Impl.countAllQuery((m4.a_2) obj);
            case 21:
                return WatchHistoryDao_Impl.getAllQuery((m4.a_2) obj);
            case 22:
                return WatchHistoryDao_Impl.continueWatchingQuery((m4.a_2) obj);
            case 23:
                return WatchHistoryDao_Impl.clearAllQuery((m4.a_2) obj);
            case 24:
                return Cargador.dormirHilo((Long) obj);
            case 25:
                return Cargador.ignorarSuceso((Cargador.Suceso) obj);
            case 26:
                return Cargador.ignorarCargador((Cargador) obj);
            case 27:
                return Cargadores.registrarSuceso((Cargador.Suceso) obj);
            case 28:
                return ((Cargadores.Companion) null).formatearByte((Byte) obj);
            // Catches 29 and every unlisted value, so the argument must then be a Byte.
            default:
                return ServidorLocal.hexByte((Byte) obj);
        }
    }
}
