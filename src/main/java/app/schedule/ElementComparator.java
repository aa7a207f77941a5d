/*
 * Orders LoadPhase values by their entry's sortKey using Kotlin's compareValues, which ranks null
 * below any value.
 */
package app.schedule;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ElementComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        return ComparisonsKt.compareValues(((LoadPhase) obj).entry.sortKey, ((LoadPhase) obj2).entry.sortKey);
    }
}
