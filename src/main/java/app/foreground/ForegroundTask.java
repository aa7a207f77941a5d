/*
 * Runnable with two jobs chosen by the constructor used. Kind 0 calls cancel with mode on the
 * service's h field. Kind 1 walks a copied list of h_2 callbacks. When mode is 1, it sets each
 * callback's a to TRUE and its b.e to a new l_2(true). For any other mode, it sets only b.e, to
 * k_2.a.
 */
package app.foreground;

import java.util.ArrayList;
import java.util.List;

import m2.h_2;
import m2.k_2;
import m2.l_2;

public final class ForegroundTask implements Runnable {
    public final int kind;
    /**
     * A SystemForegroundService for kind 0, or a List of h_2 callbacks for kind 1.
     */
    public final Object payload;
    public final int mode;

    public ForegroundTask(androidx.work.impl.foreground.SystemForegroundService systemForegroundService, int mode) {
        this.kind = 0;
        this.payload = systemForegroundService;
        this.mode = mode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((androidx.work.impl.foreground.SystemForegroundService) this.payload).h.cancel(this.mode);
                return;
            default:
                List list = (List) this.payload;
                int size = list.size();
                int i = 0;
                if (this.mode != 1) {
                    while (i < size) {
                        ((h_2) list.get(i)).b.e = k_2.a;
                        i++;
                    }
                    return;
                }
                while (i < size) {
                    h_2 callback = (h_2) list.get(i);
                    callback.a.setValue(Boolean.TRUE);
                    callback.b.e = new l_2(true);
                    i++;
                }
                return;
        }
    }

    public ForegroundTask(List list, int mode, Throwable throwable) {
        this.kind = 1;
        a.a_2.q(list, "initCallbacks cannot be null");
        // Copied, so later changes to the caller's list do not affect this run. The throwable
        // argument is not stored.
        this.payload = new ArrayList<>(list);
        this.mode = mode;
    }
}
