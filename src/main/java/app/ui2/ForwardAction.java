/*
 * Runs a stored callback when invoked, choosing by kind whether to call it directly, call it only
 * if non-null, or pass it with UpdatePrompt.dispatcher to UpdatePrompt.showAfterDelay; it always
 * returns z_2.a.
 */
package app.ui2;

import c8.z_2;

import app.account.ui.SwitchLambda;

import app.update.UpdatePrompt;

import o8.a_2;

public final class ForwardAction implements a_2 {

    public final a_2 action;
    public final int kind;

    public ForwardAction(int index, a_2 function0) {
        this.kind = index;
        this.action = function0;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Only kinds 3 and 4 tolerate a null action; every kind other than 28 invokes it
            // without a check.
            case 3: if (this.action != null) this.action.invoke(); break;
            case 4: if (this.action != null) this.action.invoke(); break;
            case 5: this.action.invoke(); break;
            case 8: this.action.invoke(); break;
            case 13: this.action.invoke(); break;
            case 21: this.action.invoke(); break;
            case 28:SwitchLambda switchLambda = UpdatePrompt.dispatcher;
                                    UpdatePrompt.showAfterDelay(UpdatePrompt.dispatcher, action);
                                break;
            case 29: this.action.invoke(); break;
            default: this.action.invoke();
        }
        return z_2.a;
    }
}
