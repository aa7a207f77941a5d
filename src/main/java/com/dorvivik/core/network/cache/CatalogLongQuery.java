/*
 * Wraps a text value and a long key so that two static three-argument helpers can be called as a
 * Kotlin Function1, with the call's argument cast to m4.a_2 and passed last.
 */
package com.dorvivik.core.network.cache;

import kotlin.jvm.functions.Function1;

/** Merged DAO callbacks taking a text and a long key; {@code variant} selects the helper. */
public final class CatalogLongQuery implements Function1 {
    public final int variant;
    public final String text;
    public final long key;

    /**
     * Variant 0 routes to getCurrentProgramme2 and every other value to nextProgramme; the
     * parameters arrive as variant, key, text, unlike the field order.
     */
    public CatalogLongQuery(int variant, long key, String text) {
        this.variant = variant;
        this.text = text;
        this.key = key;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (variant) {
            case 0: {
                long key = this.key;
                m4.a_2 statement = (m4.a_2) obj;
                return CatalogCacheDao_Impl.getCurrentProgramme2(text, key, statement);
            }
            default: {
                long key = this.key;
                m4.a_2 statement = (m4.a_2) obj;
                return CatalogCacheDao_Impl.nextProgramme(text, key, statement);
            }
        }
    }
}
