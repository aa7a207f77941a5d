/*
 * Callback for one keypad key that acts on a shared text state. Backspace replaces the text with
 * the result of x8.n_2.L, and the check key hands the text to onSubmit. Any other key goes to
 * ComposeScreens.appendPinDigit.
 */
package app.ui4;

import k0.d1_2;
import o8.a_2;
import o8.c_2;

public final class KeyEditAction implements a_2 {
    public final char key;
    public final c_2 onSubmit;
    public final d1_2 textState;

    public KeyEditAction(char key, d1_2 textState, c_2 onSubmit) {
        this.key = key;
        this.onSubmit = onSubmit;
        this.textState = textState;
    }

    @Override
    public final Object invoke() {
        char k = this.key;
        d1_2 state = this.textState;
        if (k == '⌫') {
            state.setValue(x8.n_2.L((String) state.getValue()));
        } else {
            c_2 cb = this.onSubmit;
            if (k == '✓') {
                // Text of any length other than four is ignored, so onSubmit never receives a
                // shorter or longer value.
                if (((String) state.getValue()).length() == 4) {
                    cb.invoke(state.getValue());
                }
            } else {
                ComposeScreens.appendPinDigit(k, state, cb);
            }
        }
        return c8.z_2.a;
    }
}
