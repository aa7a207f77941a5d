/*
 * Captures two strings, a nullable Integer and an int. On invoke() it passes them, with the given
 * SQLiteConnection, to one of four CatalogCacheDao_Impl methods picked by kind.
 */
package com.dorvivik.core.network.cache;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class CatalogIntegerQuery implements Function1 {
    // Selects which update invoke() runs.
    public final int kind;
    public final String firstArg;
    public final String secondArg;
    /**
     * Boxed, so it can hold null; it is passed through with no check.
     */
    public final Integer optionalValue;
    public final int number;

    /**
     * Parameter order differs from field order: i becomes number and the last parameter j becomes
     * kind. For example (a, b, null, 5, 2) stores number 5 and selects
     * updateVodCalculated$lambda$2.
     */
    public CatalogIntegerQuery(String s, String s1, Integer integer, int i, int j) {
        this.kind = j;
        this.firstArg = s;
        this.secondArg = s1;
        this.optionalValue = integer;
        this.number = i;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                return CatalogCacheDao_Impl.clasificarVod$lambda$1(this.firstArg, this.secondArg, this.optionalValue, this.number, ((SQLiteConnection) p0));
            case 1:
                return CatalogCacheDao_Impl.escribirCalculadoSerie$lambda$1(this.firstArg, this.secondArg, this.optionalValue, this.number, ((SQLiteConnection) p0));
            case 2:
                return CatalogCacheDao_Impl.updateVodCalculated$lambda$2(this.firstArg, this.secondArg, this.optionalValue, this.number, ((SQLiteConnection) p0));
            // Kind 3 and any value outside 0 to 2 reach classifySeries$lambda$1.
            default:
                return CatalogCacheDao_Impl.classifySeries$lambda$1(this.firstArg, this.secondArg, this.optionalValue, this.number, ((SQLiteConnection) p0));
        }
    }
}
