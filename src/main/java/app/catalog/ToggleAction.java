/*
 * Replays DetailScreenParts.renderCountBadge with a stored count, selected state and content each
 * time it is invoked with a Composer. Both mode branches make the identical call.
 */
package app.catalog;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ToggleAction implements Function2 {
    public final int mode;
    /**
     * Boxed and may be null. It is handed to renderCountBadge unchanged.
     */
    public final Integer count;
    public final boolean selected;
    public final s0.c_2 content;

    public ToggleAction(Integer count, boolean selected, s0.c_2 content, int flags, int mode) {
        this.mode = mode;
        this.count = count;
        this.selected = selected;
        this.content = content;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changedFlags) {
        switch (this.mode) {
            case 0:
                ((Integer) changedFlags).getClass();
                // Both branches pass k0.b_2.r(385). The Integer argument is only cast, never read.
                DetailScreenParts.renderCountBadge(this.count, this.selected, this.content, (Composer) composer, k0.b_2.r(385));
                break;
            default:
                ((Integer) changedFlags).getClass();
                DetailScreenParts.renderCountBadge(this.count, this.selected, this.content, (Composer) composer, k0.b_2.r(385));
                break;
        }
        return Unit.INSTANCE;
    }
}
