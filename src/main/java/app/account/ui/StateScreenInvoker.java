/*
 * Replays one of four screen pieces from a captured state and callback: kind 0 is
 * PairingScreens.LimitState, kind 1 is PairingScreens.CodeState, kind 2 is
 * ClockComponentsKt.FocusEffect, and any other kind is ComposeScreens.StatusLabel. state and
 * callback are held as Object, so the caller must pair each kind with matching types.
 */
package app.account.ui;

import app.ui4.ComposeScreens;
import app.ui4.PendingResultGate;
import com.dorvivik.core.network.panel.devices.PantallaDeVincular;

public final class StateScreenInvoker implements o8.Function2 {
    public final int kind;
    public final Object state;
    public final Object callback;
    public final int changedFlags;

    /**
     * The parameter order is state, changedFlags, kind, callback, which differs from the field
     * order.
     */
    public StateScreenInvoker(Object state, int changedFlags, int kind, Object callback) {
        this.kind = kind; this.state = state; this.callback = callback; this.changedFlags = changedFlags;
    }
    @Override public Object invoke(Object composerObj, Object changedObj) { switch (this.kind) {
        case 0: {
            PantallaDeVincular.Estado.Limite limit = (PantallaDeVincular.Estado.Limite) state; o8.Function0 action = (o8.Function0) callback; k0.Composer composer = (k0.Composer) composerObj; ((Integer) changedObj).intValue(); int flags = k0.b_2.r(changedFlags | 1); PairingScreens.LimitState(limit, action, composer, flags); return c8.Unit.INSTANCE; }
        case 1: {
            PantallaDeVincular.Estado.Codigo code = (PantallaDeVincular.Estado.Codigo) state; o8.Function0 action = (o8.Function0) callback; k0.Composer composer = (k0.Composer) composerObj; ((Integer) changedObj).intValue(); int flags = k0.b_2.r(changedFlags | 1); PairingScreens.CodeState(code, action, composer, flags); return c8.Unit.INSTANCE; }
        case 2: {
            // For kind 2, callback goes to FocusEffect as an untyped Object, with no cast.
            PendingResultGate gate = (PendingResultGate) state; k0.Composer composer = (k0.Composer) composerObj; ((Integer) changedObj).intValue(); int flags = k0.b_2.r(changedFlags | 1); ClockComponentsKt.FocusEffect(gate, callback, composer, flags); return c8.Unit.INSTANCE; }
        default: {
            // The default branch reads state as the label text and callback as a d6.d_2 style. It
            // only null-checks the second argument through getClass rather than unboxing it as an
            // Integer.
            String text = (String) state; d6.d_2 style = (d6.d_2) callback; k0.Composer composer = (k0.Composer) composerObj; changedObj.getClass(); int flags = k0.b_2.r(changedFlags | 1); ComposeScreens.StatusLabel(text, style, composer, flags); return c8.Unit.INSTANCE; }
    } }
}
