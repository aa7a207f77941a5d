/*
 * A no-argument action that publishes a PendingResultGate: it writes the gate into resultState and
 * then sets hasResult to true.
 */
package app.account.ui;

import app.ui4.PendingResultGate;

public final class SetValueInvoker implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final PendingResultGate result;
    public final androidx.compose.runtime.MutableState resultState;
    public final androidx.compose.runtime.MutableState hasResult;

    /**
     * kind is last in the parameter list, and invoke behaves the same for every kind.
     */
    public SetValueInvoker(PendingResultGate result, androidx.compose.runtime.MutableState resultState, androidx.compose.runtime.MutableState hasResult, int kind) {
        this.kind = kind; this.result = result; this.resultState = resultState; this.hasResult = hasResult;
    }
    /**
     * Both branches make the same two writes, so repeated invokes write the same values again.
     */
    @Override public Object invoke() { switch (this.kind) {
        case 0: { androidx.compose.runtime.MutableState state = resultState;state.setValue(result); androidx.compose.runtime.MutableState shown = hasResult; Boolean flag = Boolean.TRUE; shown.setValue(flag); return kotlin.Unit.INSTANCE; }
        default: { androidx.compose.runtime.MutableState state = resultState; state.setValue(result); androidx.compose.runtime.MutableState shown = hasResult; Boolean flag = Boolean.TRUE; shown.setValue(flag); return kotlin.Unit.INSTANCE; } }
    }
}
