/*
 * Zero-argument action that wraps the stored scope in a new l_2 and passes it to the stored
 * callback, then returns Unit. The number given to l_2 depends on mode: 16 for mode 0 and 2
 * otherwise.
 */
package app.navigation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import w3.l_2;
import w3.z_2;

public final class ScopedAction implements Function0 {
    public final int mode;
    public final Function1 callback;
    public final z_2 scope;

    public ScopedAction(Function1 callback, z_2 scope, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.scope = scope;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: {
                l_2 argument = new l_2(scope, 16);
                callback.invoke(argument);
                break;
            }
            // Every mode other than 0, including negative values, lands here.
            default: {
                l_2 argument = new l_2(scope, 2);
                callback.invoke(argument);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
