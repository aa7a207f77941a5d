/*
 * Draws one of two screen pieces from captured values. kind 0 shows PairingScreens.NoCodeState for
 * a SinCodigo state with two callbacks, and kind 1 shows SearchScreenKt.clearHistoryButton with a
 * callback and two PendingResultGates.
 */
package app.account.ui;

import app.search.SearchScreenKt;
import app.ui4.PendingResultGate;
import com.dorvivik.core.network.panel.devices.PantallaDeVincular;

public final class PairingScreenInvoker implements o8.Function2 {
    public final int kind;
    /**
     * state and extra are stored as Object so that both constructors can share them. invoke casts
     * them back by kind, so the constructor used fixes their types.
     */
    public final Object state;
    public final o8.Function0 callback;
    public final Object extra;
    public final int changedFlags;

    public PairingScreenInvoker(PantallaDeVincular.Estado.SinCodigo state, o8.Function0 callback, o8.Function0 extra, int changedFlags) {
        this.kind = 0; this.state = state; this.callback = callback; this.extra = extra; this.changedFlags = changedFlags;
    }
    /**
     * Sets kind 1; the two gates are later passed to clearHistoryButton in the order state, extra.
     */
    public PairingScreenInvoker(o8.Function0 callback, PendingResultGate state, PendingResultGate extra, int changedFlags) { this.kind = 1; this.callback = callback; this.state = state; this.extra = extra; this.changedFlags = changedFlags; }
    @Override public Object invoke(Object composerObj, Object changedObj) { switch (this.kind) {
        case 0: {
            // Both branches unbox the second argument as an Integer and pass changedFlags with bit
            // 0 set through k0.b_2.r, so 8 becomes r(9).
            PantallaDeVincular.Estado.SinCodigo noCode = (PantallaDeVincular.Estado.SinCodigo) state; o8.Function0 extraCallback = (o8.Function0) extra; k0.Composer composer = (k0.Composer) composerObj; ((Integer) changedObj).intValue(); int flags = k0.b_2.r(changedFlags | 1); PairingScreens.NoCodeState(noCode, callback, extraCallback, composer, flags); return c8.Unit.INSTANCE; }
        default: {
            PendingResultGate first = (PendingResultGate) state; PendingResultGate second = (PendingResultGate) extra; k0.Composer composer = (k0.Composer) composerObj; ((Integer) changedObj).intValue(); int flags = k0.b_2.r(changedFlags | 1); SearchScreenKt.clearHistoryButton(callback, first, second, composer, flags); return c8.Unit.INSTANCE; }
    } }
}
