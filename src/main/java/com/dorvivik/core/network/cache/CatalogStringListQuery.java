/*
 * Holds two strings and a list and passes them, in that order, with the SQLiteConnection from
 * invoke() to one of eight CatalogCacheDao_Impl methods chosen by kind. Every branch takes the
 * same argument shape, so the kind alone decides which method receives the values.
 */
package com.dorvivik.core.network.cache;

import androidx.sqlite.SQLiteConnection;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class CatalogStringListQuery implements Function1 {
    // Selects which query invoke() runs.
    public final int kind;
    public final String firstArg;
    public final String secondArg;
    /**
     * A raw List passed through unchanged; its element type must suit whichever method the kind
     * selects.
     */
    public final List items;

    /**
     * i is the kind; values outside 0 to 6 go to getVodsByGenreRandom$lambda$1.
     */
    public CatalogStringListQuery(String s, String s1, List list1, int i) {
        this.kind = i;
        this.firstArg = s;
        this.secondArg = s1;
        this.items = list1;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                // The DAO method's return value is handed back as is, typed only as Object, so the
                // caller must know which kind it built to cast the result.
                return CatalogCacheDao_Impl.getVodsOfSection$lambda$1(this.firstArg, this.secondArg, this.items, ((SQLiteConnection) p0));
            case 1:
                return CatalogCacheDao_Impl.getVodsOfGenre$lambda$1(this.firstArg, this.secondArg, this.items, ((SQLiteConnection) p0));
            case 2:
                return CatalogCacheDao_Impl.getSeriesByGenreClass$lambda$1(this.firstArg, this.secondArg, this.items, ((SQLiteConnection) p0));
            case 3:
                return CatalogCacheDao_Impl.getSeriesDeGenero$lambda$1(this.firstArg, this.secondArg, this.items, ((SQLiteConnection) p0));
            case 4:
                return CatalogCacheDao_Impl.getSeriesByGenreRandom$lambda$1(this.firstArg, this.secondArg, this.items, ((SQLiteConnection) p0));
            case 5:
                return CatalogCacheDao_Impl.getSeriesOfSection$lambda$1(this.firstArg, this.secondArg, this.items, ((SQLiteConnection) p0));
            case 6:
                return CatalogCacheDao_Impl.getVodByGenreClas$lambda$1(this.firstArg, this.secondArg, this.items, ((SQLiteConnection) p0));
            default:
                return CatalogCacheDao_Impl.getVodsByGenreRandom$lambda$1(this.firstArg, this.secondArg, this.items, ((SQLiteConnection) p0));
        }
    }
}
