/*
 * Function2 adapter whose kind chooses between two composables. Kind 0 calls
 * ActivationRouteKt.show with a stream, an optional start time, a modifier and three flags. Kind 1
 * calls AvisosUiKt.MostrarOpcionMotivo with a text, a PendingResultGate, a click callback and
 * three flags. Both branches read the Composer from the first argument, use the constant 1 for the
 * changed flags and return Unit.
 */
package app.livetv;

import app.activation.ActivationRouteKt;
import app.ui4.AvisosUiKt;
import app.ui4.PendingResultGate;
import com.dorvivik.core.model.UpstreamLiveStream;

public final /* synthetic */ class PlayerActionRunner implements kotlin.jvm.functions.Function2 {
    public final /* synthetic */ boolean flagOne;
    public final /* synthetic */ Object primary;
    public final /* synthetic */ Object secondary;
    public final /* synthetic */ boolean flagTwo;
    public final /* synthetic */ Object tertiary;
    public final /* synthetic */ boolean flagThree;
    public final /* synthetic */ int kind;

    /**
     * Sets kind 0: the slots hold the stream, the boxed start time, which may be null, and the
     * modifier, in that order.
     */
    public PlayerActionRunner(boolean flagOne, UpstreamLiveStream stream, Long startMs, boolean flagTwo, androidx.compose.ui.Modifier modifier, boolean flagThree, int unused) {
        this.kind = 0;
        this.flagOne = flagOne;
        this.primary = stream;
        this.secondary = startMs;
        this.flagTwo = flagTwo;
        this.tertiary = modifier;
        this.flagThree = flagThree;
    }

    /**
     * Sets kind 1. The slot order differs from the parameter order: the gate goes into secondary
     * and onClick into tertiary, which matches the casts in the default branch.
     */
    public PlayerActionRunner(int unused, String text, kotlin.jvm.functions.Function0 onClick, PendingResultGate gate, boolean flagOne, boolean flagTwo, boolean flagThree) {
        this.kind = 1;
        this.primary = text;
        this.secondary = gate;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
        this.tertiary = onClick;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        switch (this.kind) {
            case 0: {
                UpstreamLiveStream stream = (UpstreamLiveStream) this.primary;
                Long startMs = (Long) this.secondary;
                androidx.compose.ui.Modifier modifier = (androidx.compose.ui.Modifier) this.tertiary;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) arg0;
                int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
                ActivationRouteKt.show(this.flagOne, stream, startMs, this.flagTwo, modifier, this.flagThree, composer, i);
                break;
            }
            default: {
                String text = (String) this.primary;
                PendingResultGate gate = (PendingResultGate) this.secondary;
                kotlin.jvm.functions.Function0 onClick = (kotlin.jvm.functions.Function0) this.tertiary;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) arg0;
                int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
                // The changed flags come first in this call and the composer sits between the text
                // and the callback, unlike the kind 0 call.
                AvisosUiKt.MostrarOpcionMotivo(i, text, composer, onClick, gate, this.flagOne, this.flagTwo, this.flagThree);
            }
        }

        return kotlin.Unit.INSTANCE;
    }
}
