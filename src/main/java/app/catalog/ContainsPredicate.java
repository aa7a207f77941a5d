/*
 * Reports, as a Boolean, whether an Integer is present in the held HashSet. Both mode branches
 * perform the same lookup.
 */
package app.catalog;

import java.util.HashSet;

import kotlin.jvm.functions.Function1;

public final class ContainsPredicate implements Function1 {
    public final int mode;
    public final HashSet ids;

    /**
     * The given set is kept by reference, so later changes to it change the answers.
     */
    public ContainsPredicate(HashSet hashSet, int mode) {
        this.mode = mode;
        this.ids = hashSet;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        Integer id = (Integer) value;
        // Unboxing throws NullPointerException for a null input, so null never reaches the set
        // lookup.
        id.intValue();
        boolean contains;
        switch (this.mode) {
            case 0:
                contains = this.ids.contains(id);
                break;
            default:
                contains = this.ids.contains(id);
                break;
        }
        return Boolean.valueOf(contains);
    }
}
