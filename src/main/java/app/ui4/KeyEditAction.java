package app.ui4;


/**
 * Applies one keypad key to the shared text state.
 */
public final class KeyEditAction implements kotlin.jvm.functions.Function0 {
    public final char key;
    public final kotlin.jvm.functions.Function1 onSubmit;
    public final androidx.compose.runtime.MutableState textState;

    public KeyEditAction(char key, androidx.compose.runtime.MutableState textState, kotlin.jvm.functions.Function1 onSubmit) {
        this.key = key;
        this.onSubmit = onSubmit;
        this.textState = textState;
    }

    @Override
    public final Object invoke() {
        char k = this.key;
        androidx.compose.runtime.MutableState state = this.textState;
        // Backspace edits the text in place. The check mark submits. Every other key goes to
        // appendPinDigit.
        if (k == '⌫') {
            state.setValue(x8.n_2.L((String) state.getValue()));
        } else {
            kotlin.jvm.functions.Function1 cb = this.onSubmit;
            if (k == '✓') {
                // Submits only with exactly four characters. Shorter or longer text is ignored
                // without feedback.
                if (((String) state.getValue()).length() == 4) {
                    cb.invoke(state.getValue());
                }
            } else {
                ComposeScreens.appendPinDigit(k, state, cb);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
