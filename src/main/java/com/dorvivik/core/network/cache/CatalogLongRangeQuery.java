/*
 * Holds two long ids so that either of two static helpers can be invoked as a Kotlin Function1;
 * invoke casts its argument to m4.a_2 and passes it after both ids.
 */
package com.dorvivik.core.network.cache;

import kotlin.jvm.functions.Function1;

/** Merged DAO callbacks over a pair of long ids; {@code variant} selects the helper. */
public final class CatalogLongRangeQuery implements Function1 {
    public final int variant;
    public final long startId;
    public final long endId;

    /**
     * Variant comes last here; 0 selects recuperarLogosTmdbSerie2 and any other value selects
     * recuperarLogosTmdbVod2.
     */
    public CatalogLongRangeQuery(long startId, long endId, int variant) {
        this.variant = variant;
        this.startId = startId;
        this.endId = endId;
    }

    @Override
    public final Object invoke(Object obj) {
        // Both helpers yield an int, which is boxed to Integer when returned as Object.
        int result;
        switch (variant) {
            case 0: {
                long endId = this.endId;
                m4.a_2 statement = (m4.a_2) obj;
                result = CatalogCacheDao_Impl.recuperarLogosTmdbSerie2(startId, endId, statement);
                break;
            }
            default: {
                long endId = this.endId;
                m4.a_2 statement = (m4.a_2) obj;
                result = CatalogCacheDao_Impl.recuperarLogosTmdbVod2(startId, endId, statement);
                break;
            }
        }
        return result;
    }
}
