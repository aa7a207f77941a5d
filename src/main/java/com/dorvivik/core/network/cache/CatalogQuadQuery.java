/*
 * Carries four strings and an int into one of two CatalogCacheDao_Impl methods, run on the
 * SQLiteConnection given to invoke().
 */
package com.dorvivik.core.network.cache;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class CatalogQuadQuery implements Function1 {
    // Selects which update invoke() runs.
    public final int kind;
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;
    public final int number;

    /**
     * The int i is the first parameter but is passed last in the call, and kind comes second. The
     * strings keep their order, s to s3 becoming first to fourth.
     */
    public CatalogQuadQuery(int i, int kind, String s, String s1, String s2, String s3) {
        this.kind = kind;
        this.first = s;
        this.second = s1;
        this.third = s2;
        this.fourth = s3;
        this.number = i;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                return CatalogCacheDao_Impl.escribirNormVod$lambda$2(this.first, this.second, this.third, this.fourth, this.number, ((SQLiteConnection) p0));
            // Any kind other than 0 selects escribirNormSeries$lambda$2.
            default:
                return CatalogCacheDao_Impl.escribirNormSeries$lambda$2(this.first, this.second, this.third, this.fourth, this.number, ((SQLiteConnection) p0));
        }
    }
}
