/*
 * Function2 with two modes set by the constructor: kind 0 draws HomeComposables.tagChip from a
 * string label, and kind 1 draws HomeComposables.optionList from a list. label is untyped, so it
 * holds either the String or the List, and changed means something different in each mode.
 */
package app.schedule;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

public final class ListComposable implements Function2 {
    public final int kind;
    public final Object label;
    public final boolean enabled;
    public final Modifier modifier;
    /**
     * In kind 0 these are saved changed flags, ORed with 1 before updateChangedFlags. In kind 1
     * the value is handed to optionList as a plain argument, and a constant 1 is used for the
     * flags.
     */
    public final int changed;

    public ListComposable(String str, boolean z, Modifier modifier, int i) {
        this.kind = 0;
        this.label = str;
        this.enabled = z;
        this.modifier = modifier;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                String str = (String) this.label;
                ((Integer) obj2).getClass();
                HomeComposables.tagChip(RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), str, composer, this.modifier, this.enabled);
                return unit;
            default:
                List list = (List) this.label;
                ((Integer) obj2).getClass();
                int updated = RecomposeScopeImplKt.updateChangedFlags(1);
                HomeComposables.optionList(list, this.changed, this.enabled, this.modifier, composer, updated);
                return unit;
        }
    }

    /**
     * The last int is not stored.
     */
    public ListComposable(List list, int i, boolean z, Modifier modifier, int i1) {
        this.kind = 1;
        this.label = list;
        this.changed = i;
        this.enabled = z;
        this.modifier = modifier;
    }
}
