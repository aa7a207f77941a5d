/*
 * Captures four strings, two bound values and a limit so that one of three static eight-argument
 * helpers in CatalogCacheDao_Impl can run as a Kotlin Function1, with the call's argument cast to
 * m4.a_2 and placed last. The two constructors decide which helpers are reachable. The first
 * always sets variant 2 and stores a Long and a String. The second takes Integers and an explicit
 * variant meant for cases 0 and 1.
 */
package com.dorvivik.core.network.cache;

import kotlin.jvm.functions.Function1;

/** Merged DAO callbacks; {@code variant} selects which catalog helper runs. */
public final class CatalogQueryDispatch implements Function1 {
    public final int variant;
    public final String category;
    public final String query;
    public final String sortKey;
    public final String language;
    /**
     * Typed as Number and Object so both constructors can share the fields; invoke casts them back
     * to the type its branch expects.
     */
    public final Number minValue;
    public final Object maxValue;
    public final int limit;

    public CatalogQueryDispatch(int limit, String category, String query, String sortKey, String language, Long minValue, String maxValue) {
        // Forced to 2 so that this constructor's Long and String values only meet the default
        // branch, whose casts match them.
        variant = 2;
        this.category = category;
        this.query = query;
        this.sortKey = sortKey;
        this.language = language;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.limit = limit;
    }

    @Override
    public final Object invoke(Object obj) {
        // Cases 0 and 1 need Integer values from the second constructor; if that constructor gets
        // any other variant, the default branch casts a non-null Integer minValue to Long and
        // throws ClassCastException.
        switch (variant) {
            case 0: {
                Integer minValue = (Integer) this.minValue;
                Integer maxValue = (Integer) this.maxValue;
                int limit = this.limit;
                m4.a_2 statement = (m4.a_2) obj;
                // Argument order differs between helpers: here minValue sits third and maxValue
                // sixth, while the default branch passes them fifth and sixth.
                return CatalogCacheDao_Impl.updateSeriesClassification(this.category, this.query, minValue, this.sortKey, this.language, maxValue, limit, statement);
            }
            case 1: {
                Integer minValue = (Integer) this.minValue;
                Integer maxValue = (Integer) this.maxValue;
                int limit = this.limit;
                m4.a_2 statement = (m4.a_2) obj;
                return CatalogCacheDao_Impl.updateVodClassification(this.category, this.query, minValue, this.sortKey, this.language, maxValue, limit, statement);
            }
            default: {
                Long minValue = (Long) this.minValue;
                String maxValue = (String) this.maxValue;
                int limit = this.limit;
                m4.a_2 statement = (m4.a_2) obj;
                return CatalogCacheDao_Impl.updateVodListing(this.category, this.query, this.sortKey, this.language, minValue, maxValue, limit, statement);
            }
        }
    }

    /**
     * Stores the values as given; variant should be 0 or 1, for the cast reasons noted in invoke.
     */
    public CatalogQueryDispatch(String category, String query, Integer minValue, String sortKey, String language, Integer maxValue, int limit, int variant) {
        this.variant = variant;
        this.category = category;
        this.query = query;
        this.minValue = minValue;
        this.sortKey = sortKey;
        this.language = language;
        this.maxValue = maxValue;
        this.limit = limit;
    }
}
