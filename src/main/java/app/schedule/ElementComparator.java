package app.schedule;

import java.util.Comparator;

import util.ActivationRouteKt;

public final class ElementComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Orders LoadPhase items by entry.sortKey; any other type throws ClassCastException.
        return ActivationRouteKt.compareValues(((LoadPhase) obj).entry.sortKey, ((LoadPhase) obj2).entry.sortKey);
    }
}
