/*
 * Orders ContentEntry objects by descending getOrden, because right is compared against left. For
 * example, entries with 5 and 9 sort as 9, then 5.
 */
package app.classification;

import java.util.Comparator;

public final class NewestFirstComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        return Long.compare(((ContentEntry) right).getOrden(), ((ContentEntry) left).getOrden());
    }
}
