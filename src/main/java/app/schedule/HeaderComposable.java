/*
 * Function2 that redraws HomeComposables.infoSection with a stored title, entry list and modifier
 * whenever Compose invokes it with a Composer.
 */
package app.schedule;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

public final class HeaderComposable implements Function2 {
    /**
     * Taken from the constructor's last argument. Both branches of invoke make the same
     * infoSection call with the same flag constant, so every value renders identically.
     */
    public final int kind;
    public final String title;
    public final ArrayList entries;
    public final Modifier modifier;

    /**
     * The fourth argument is not stored; the fifth becomes kind.
     */
    public HeaderComposable(String str, ArrayList arrayList, Modifier modifier, int i, int i1) {
        this.kind = i1;
        this.title = str;
        this.entries = arrayList;
        this.modifier = modifier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        switch (i) {
            case 0:
                int updated = RecomposeScopeImplKt.updateChangedFlags(385);
                HomeComposables.infoSection(this.title, this.entries, this.modifier, composer, updated);
                return Unit.INSTANCE;
            default:
                int updated2 = RecomposeScopeImplKt.updateChangedFlags(385);
                HomeComposables.infoSection(this.title, this.entries, this.modifier, composer, updated2);
                return Unit.INSTANCE;
        }
    }
}
