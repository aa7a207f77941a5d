/*
 * Stores two ints, a string and a long. On invoke() it passes them, with the SQLiteConnection, to
 * one of two CatalogCacheDao_Impl methods chosen by kind.
 */
package com.dorvivik.core.network.cache;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class CatalogLongQuery2 implements Function1 {
    // Selects which query invoke() runs.
    public final int kind;
    public final int firstInt;
    public final String text;
    public final int secondInt;
    public final long longValue;

    /**
     * Constructor order (i, l, s, i1, kind) differs from call order (firstInt, text, secondInt,
     * longValue). For example new CatalogLongQuery2(1, 500L, "x", 2, 0) calls
     * hasRecentPlaybackDecision$lambda$2(1, "x", 2, 500L, connection).
     */
    public CatalogLongQuery2(int i, long l, String s, int i1, int kind) {
        this.kind = kind;
        this.firstInt = i;
        this.text = s;
        this.secondInt = i1;
        this.longValue = l;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                return CatalogCacheDao_Impl.hasRecentPlaybackDecision$lambda$2(this.firstInt, this.text, this.secondInt, this.longValue, ((SQLiteConnection) p0));
            // Any kind other than 0 selects getPlaybackEnginePref$lambda$2.
            default:
                return CatalogCacheDao_Impl.getPlaybackEnginePref$lambda$2(this.firstInt, this.text, this.secondInt, this.longValue, ((SQLiteConnection) p0));
        }
    }
}
