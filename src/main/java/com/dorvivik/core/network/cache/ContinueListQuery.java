/*
 * Stores two strings and, when invoke() gets a SQLiteConnection, passes them to one of three
 * ContinueListDao_Impl methods selected by kind.
 */
package com.dorvivik.core.network.cache;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class ContinueListQuery implements Function1 {
    // Selects which query invoke() runs.
    public final int kind;
    public final String firstArg;
    public final String secondArg;

    /**
     * The strings are passed in constructor order, s then s1; a kind other than 0 or 1 runs
     * deleteContentRow$lambda$1.
     */
    public ContinueListQuery(String s, String s1, int kind) {
        this.kind = kind;
        this.firstArg = s;
        this.secondArg = s1;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                return ContinueListDao_Impl.query$lambda$1(this.firstArg, this.secondArg, ((SQLiteConnection) p0));
            case 1:
                return ContinueListDao_Impl.deleteHiddenRow$lambda$1(this.firstArg, this.secondArg, ((SQLiteConnection) p0));
            default:
                return ContinueListDao_Impl.deleteContentRow$lambda$1(this.firstArg, this.secondArg, ((SQLiteConnection) p0));
        }
    }
}
