/*
 * Replays one SeekBar call with a caller-supplied Modifier as a Function2 for recomposition; the
 * constructor's int i is not stored.
 */
package app.player;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class StyleLambda implements Function2 {
    public final float size;
    public final Modifier style;
    public final ViewState state;
    public final long timeMs;
    public final int flags;

    public StyleLambda(float size, Modifier style, ViewState state, long timeMs, int i, int flags) {
        this.size = size;
        this.style = style;
        this.state = state;
        this.timeMs = timeMs;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // p2 is only unboxed and is ignored; SeekBar receives fixed changed flags from
        // updateChangedFlags(1), and flags is passed through as its last argument.
        Composer p = (Composer) p1;
        ((Integer) p2).intValue();
        int rawKey = RecomposeScopeImplKt.updateChangedFlags(1);
        ComponentsKt.SeekBar(size, style, state, timeMs, p, rawKey, flags);

        return Unit.INSTANCE;
    }
}
