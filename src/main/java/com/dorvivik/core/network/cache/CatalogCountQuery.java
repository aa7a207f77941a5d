/*
 * Holds five long arguments and a kind so that one of two CatalogCacheDao_Impl statements can run
 * later against the SQLiteConnection passed to invoke().
 */
package com.dorvivik.core.network.cache;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class CatalogCountQuery implements Function1 {
    // Selects which query invoke() runs.
    public final int kind;
    public final long first;
    public final long second;
    public final long third;
    public final long fourth;
    public final long fifth;

    /**
     * Arguments are stored in order, l in first through l4 in fifth, and i is the kind; any value
     * other than 0 selects the second call.
     */
    public CatalogCountQuery(long l, long l1, long l2, long l3, long l4, int i) {
        this.kind = i;
        this.first = l;
        this.second = l1;
        this.third = l2;
        this.fourth = l3;
        this.fifth = l4;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                // The int returned by the DAO method is boxed, so callers get an Integer through
                // the untyped Function1 result.
                return Integer.valueOf(CatalogCacheDao_Impl.rearmTmdbRetriesSeries$lambda$1(this.first, this.second, this.third, this.fourth, this.fifth, ((SQLiteConnection) p0)));
            default:
                return Integer.valueOf(CatalogCacheDao_Impl.rearmTmdbRetriesVod$lambda$1(this.first, this.second, this.third, this.fourth, this.fifth, ((SQLiteConnection) p0)));
        }
    }
}
