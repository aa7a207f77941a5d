/*
 * Keeps an int and two longs and forwards them, with a SQLiteConnection, to one of three
 * CatalogCacheDao_Impl methods when invoke() runs.
 */
package com.dorvivik.core.network.cache;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class CatalogLongRangeQuery2 implements Function1 {
    // Selects which query invoke() runs.
    public final int kind;
    public final int intArg;
    public final long rangeStart;
    public final long rangeEnd;

    /**
     * Always sets kind 2, so invoke() reaches getRecentlyStartedProgrammes$lambda$2. The int comes
     * last here but first in the other constructor.
     */
    public CatalogLongRangeQuery2(long l, long l1, int i3) {
        this.kind = 2;
        this.rangeStart = l;
        this.rangeEnd = l1;
        this.intArg = i3;
    }

    /**
     * Kind 2, or any value other than 0 and 1, selects the default branch.
     */
    public CatalogLongRangeQuery2(int i, int kind, long l1, long l2) {
        this.kind = kind;
        this.intArg = i;
        this.rangeStart = l1;
        this.rangeEnd = l2;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                // intArg is passed first, then rangeStart and rangeEnd in that order; nothing here
                // checks that start precedes end.
                return CatalogCacheDao_Impl.countChangesBetween$lambda$2(this.intArg, this.rangeStart, this.rangeEnd, ((SQLiteConnection) p0));
            case 1:
                return CatalogCacheDao_Impl.getChangedBetween$lambda$2(this.intArg, this.rangeStart, this.rangeEnd, ((SQLiteConnection) p0));
            default:
                return CatalogCacheDao_Impl.getRecentlyStartedProgrammes$lambda$2(this.intArg, this.rangeStart, this.rangeEnd, ((SQLiteConnection) p0));
        }
    }
}
