/*
 * Pairs a string with an int and forwards both, text first, to one of nine static methods spread
 * over CatalogCacheDao_Impl and WatchHistoryDao_Impl, run on the SQLiteConnection given to
 * invoke(). Two constructors take the same three values in different orders. The overload chosen
 * therefore decides which argument becomes text.
 */
package com.dorvivik.core.network.cache;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class CatalogStringIntQuery implements Function1 {
    // Selects which query invoke() runs.
    public final int kind;
    public final int number;
    public final String text;

    /**
     * Int-first form: (number, text, kind).
     */
    public CatalogStringIntQuery(int i, String s, int i1) {
        this.kind = i1;
        this.number = i;
        this.text = s;
    }

    @Override
    public final Object invoke(Object p0) {
        // Kinds 0 to 6 call CatalogCacheDao_Impl; kind 7 and above switch to WatchHistoryDao_Impl.
        switch (this.kind) {
            case 0:
                return CatalogCacheDao_Impl.escribirNormCanal$lambda$1(this.text, this.number, ((SQLiteConnection) p0));
            case 1:
                return CatalogCacheDao_Impl.updateCatalogEntry$lambda$1(this.text, this.number, ((SQLiteConnection) p0));
            case 2:
                return CatalogCacheDao_Impl.actualizarCategoriaSerie$lambda$1(this.text, this.number, ((SQLiteConnection) p0));
            case 3:
                return CatalogCacheDao_Impl.findVodCopies$lambda$2(this.text, this.number, ((SQLiteConnection) p0));
            case 4:
                return CatalogCacheDao_Impl.findSeriesCopies$lambda$2(this.text, this.number, ((SQLiteConnection) p0));
            case 5:
                return CatalogCacheDao_Impl.updateSeriesTmdbId$lambda$1(this.text, this.number, ((SQLiteConnection) p0));
            case 6:
                return CatalogCacheDao_Impl.updateTmdbId$lambda$1(this.text, this.number, ((SQLiteConnection) p0));
            case 7:
                return WatchHistoryDao_Impl.deleteProgressQuery$lambda$1(this.text, this.number, ((SQLiteConnection) p0));
            // Kind 8 and any value outside 0 to 7 call contentProgressQuery$lambda$1.
            default:
                return WatchHistoryDao_Impl.contentProgressQuery$lambda$1(this.text, this.number, ((SQLiteConnection) p0));
        }
    }

    /**
     * String-first form: (text, number, kind). For example ("a", 3, 5) and (3, "a", 5) store the
     * same fields, and both call updateSeriesTmdbId$lambda$1("a", 3, connection).
     */
    public CatalogStringIntQuery(String s, int i, int i1) {
        this.kind = i1;
        this.text = s;
        this.number = i;
    }
}
