/*
 * Holds a string key and two ints. Given a SQLiteConnection, it returns the result of
 * WatchHistoryDao_Impl.moveContentQuery$lambda$1, called with the key first and then the two ints
 * in order.
 */
package com.dorvivik.core.network.cache;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class WatchHistoryQuery implements Function1 {
    public final int firstInt;
    public final int secondInt;
    public final String key;

    /**
     * Only one call is possible, so there is no kind field; key is the last parameter here but the
     * first argument in the call.
     */
    public WatchHistoryQuery(int i, int i1, String s) {
        this.firstInt = i;
        this.secondInt = i1;
        this.key = s;
    }

    @Override
    public final Object invoke(Object p0) {
        return WatchHistoryDao_Impl.moveContentQuery$lambda$1(this.key, this.firstInt, this.secondInt, ((SQLiteConnection) p0));
    }
}
