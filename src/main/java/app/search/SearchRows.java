/*
 * Spanish locale plus the see-all test.
 */
package app.search;

import java.util.Locale;

public abstract class SearchRows {
    public static final Locale locale = new Locale("es", "ES");

    public static boolean hasSeeAll(int shown, int total, boolean hasMore) {
        // For example, shown 5 and total 8 gives true; shown 0 always gives false.
        if (shown > 0 && (total > shown || hasMore)) {
            return true;
        }
        return false;
    }
}
