package app.classification;

import app.catalog.SwitchFunction;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/**
 * Maps an item through source to a Copy, then picks by mode: 0 gives (normalized title, year), 1
 * the copy id, any other value the added date.
 */
public final class FieldMapper implements Function1 {
    public final int mode;
    public final SwitchFunction source;

    public FieldMapper(SwitchFunction switchFunction, int mode) {
        this.mode = mode;
        this.source = switchFunction;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object item) {
        int currentMode = this.mode;
        SwitchFunction switchFunction = this.source;
        switch (currentMode) {
            case 0:
                x8.l_2 regex = TitleMatcher.yearPattern;
                Copy copy = (Copy) switchFunction.invoke(item);
                String normalized = TitleMatcher.normalize2(copy.title);
                Integer year = copy.year;
                // With no stored year, the pair's second value is whatever parseYear returns for
                // the raw title.
                if (year == null) {
                    year = TitleMatcher.parseYear(copy.title);
                }
                return new Pair(normalized, year);
            case 1:
                return ((Copy) switchFunction.invoke(item)).copyId;
            default:
                return ((Copy) switchFunction.invoke(item)).addedDate;
        }
    }
}
