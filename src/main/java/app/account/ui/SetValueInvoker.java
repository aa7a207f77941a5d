package app.account.ui;

import app.ui4.PendingResultGate;

/**
 * Both kinds do the same thing: store the result, then mark it as present.
 */
public final class SetValueInvoker implements o8.Function0 {
    public final int kind;
    public final PendingResultGate result;
    public final k0.d1_2 resultState;
    public final k0.d1_2 hasResult;

    public SetValueInvoker(PendingResultGate result, k0.d1_2 resultState, k0.d1_2 hasResult, int kind) {
        this.kind = kind; this.result = result; this.resultState = resultState; this.hasResult = hasResult;
    }
    @Override public Object invoke() { switch (this.kind) {
        // Keep this order, so the value is already in place when the flag turns true.
        case 0: { k0.d1_2 state = resultState;state.setValue(result); k0.d1_2 shown = hasResult; Boolean flag = Boolean.TRUE; shown.setValue(flag); return c8.Unit.INSTANCE; }
        default: { k0.d1_2 state = resultState; state.setValue(result); k0.d1_2 shown = hasResult; Boolean flag = Boolean.TRUE; shown.setValue(flag); return c8.Unit.INSTANCE; } }
    }
}
