/*
 * Function2 that replays HomeComposables.catalogItem with eight stored display values plus two
 * saved flag words whenever Compose invokes it with a Composer.
 */
package app.schedule;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class DetailComposable implements Function2 {
    public final String title;
    public final String subtitle;
    public final boolean loading;
    public final boolean enabled;
    public final String hint;
    public final int count;
    public final String footer;
    public final boolean visible;
    /**
     * Changed flags saved at capture time; invoke ORs in 1 before passing them through
     * updateChangedFlags, so a saved 4 becomes 5.
     */
    public final int changed;
    /**
     * Forwarded unchanged as the final argument of catalogItem.
     */
    public final int flags;

    /**
     * Arguments map to fields in order, and the references are stored without checks.
     */
    public DetailComposable(String str, String str2, boolean z, boolean z1, String str3, int i, String str4, boolean z2, int i1, int i2) {
        this.title = str;
        this.subtitle = str2;
        this.loading = z;
        this.enabled = z1;
        this.hint = str3;
        this.count = i;
        this.footer = str4;
        this.visible = z2;
        this.changed = i1;
        this.flags = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        int updated = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        HomeComposables.catalogItem(this.title, this.subtitle, this.loading, this.enabled, this.hint, this.count, this.footer, this.visible, composer, updated, this.flags);
        return Unit.INSTANCE;
    }
}
