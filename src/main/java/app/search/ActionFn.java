/*
 * No-argument function object that forwards a stored string to a stored callback when invoked.
 */
package app.search;

public final class ActionFn implements o8.a_2 {
    public final String argument;
    public final int kind;
    public final o8.c_2 callback;

    public ActionFn(o8.c_2 callback, String argument, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        // Every kind, including any value other than 0 or 1, takes the same path: the callback
        // gets argument and c8.z_2.a is returned.
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.argument);
                return c8.z_2.a;
            case 1:
                this.callback.invoke(this.argument);
                return c8.z_2.a;
            default:
                this.callback.invoke(this.argument);
                return c8.z_2.a;
        }
    }
}
