/*
 * Packages a target object and an int so that one of three calls can run later as a no-argument
 * function. The kind chosen at construction decides how invoke() casts the target and what it
 * returns.
 */
package com.dorvivik.core.network.cache;

import android.database.Cursor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.update.ListComposable;

public final class CacheActionThunk implements Function0 {
    // Selects which action invoke() runs.
    public final int kind;
    /**
     * Used as the int argument in every branch: the column argument for readCursorValue, the value
     * for the stored callback, or the first argument of selectItem.
     */
    public final int value;
    public final Object target;

    public CacheActionThunk(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    /**
     * Fixes kind at 2, so invoke() takes the default branch and target must be an Integer for its
     * cast to succeed.
     */
    public CacheActionThunk(int value, Integer target) {
        this.kind = 2;
        this.value = value;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return CatalogCacheDatabaseKt.readCursorValue((Cursor) this.target, this.value);
            case 1:
                ((Function1) this.target).invoke(this.value);
                return Unit.INSTANCE;
            default:
                ListComposable.selectItem(this.value, (Integer) this.target, true);
                return Unit.INSTANCE;
        }
    }
}
