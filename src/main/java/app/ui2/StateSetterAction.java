/*
 * Invokes a stored Function0 and writes a MutableState, with the written value and the order of
 * the two steps set by kind; every branch returns Unit.
 */
package app.ui2;




public final class StateSetterAction implements kotlin.jvm.functions.Function0 {

    public final int kind;
    public final kotlin.jvm.functions.Function0 action;
    public final androidx.compose.runtime.MutableState state;

    public StateSetterAction(
        kotlin.jvm.functions.Function0 function0,
        androidx.compose.runtime.MutableState mutableState,
        int index
    ) {
        this.kind = index;
        this.action = function0;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Kinds 0 to 2 run the action before writing the marker, so the action still sees the
            // previous state; kinds 0 and 1 behave identically.
            case 0: this.action.invoke(); this.state.setValue(PrimaryState.INSTANCE); break;
            case 1: this.action.invoke(); this.state.setValue(PrimaryState.INSTANCE); break;
            case 2: this.action.invoke(); this.state.setValue(SecondaryState.INSTANCE); break;
            // Kinds 3, 5 and the default write the state first, so the action already observes the
            // new Boolean.
            case 3: this.state.setValue(Boolean.FALSE); this.action.invoke(); break;
            case 4:
                // Runs the action only on the first switch from false to true.
                if (!(Boolean) this.state.getValue()) {
                    this.state.setValue(Boolean.TRUE);
                    this.action.invoke();
                }
                break;
            case 5:
                this.state.setValue(Boolean.FALSE);
                if (this.action != null) this.action.invoke();
                break;
            default: this.state.setValue(Boolean.TRUE); this.action.invoke();
        }
        return kotlin.Unit.INSTANCE;
    }
}
