/*
 * Derives one field from an item. It first maps the item to a Copy through the given function,
 * calling it once per invocation. Mode then decides what is read from that Copy.
 */
package app.classification;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

public final class FieldMapper implements Function1 {
    public final int mode;
    public final Function1 source;

    public FieldMapper(Function1 switchFunction, int mode) {
        this.mode = mode;
        this.source = switchFunction;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object item) {
        int currentMode = this.mode;
        Function1 switchFunction = this.source;
        switch (currentMode) {
            // Builds a Pair of the normalized title and the year. When getYear returns null, the
            // year parsed from the title is used instead.
            case 0:
                Copy copy = (Copy) switchFunction.invoke(item);
                String normalized = TitleMatcher.INSTANCE.normalize(copy.getTitle());
                Integer year = copy.getYear();
                if (year == null) {
                    year = TitleMatcher.INSTANCE.parseYear(copy.getTitle());
                }
                return new Pair(normalized, year);
            // Mode 1 returns the copy id, and any other mode returns the added date.
            case 1:
                return ((Copy) switchFunction.invoke(item)).getCopyId();
            default:
                return ((Copy) switchFunction.invoke(item)).getAddedDate();
        }
    }
}
