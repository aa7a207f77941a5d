/*
 * Collects hooks in a static list, but only while the static enabled flag is true. register is
 * synchronized on the singleton and returns whether the hook was added.
 */
package app.boot;

import java.util.ArrayList;

public final class ShutdownHooks {
    public static final ShutdownHooks INSTANCE = new ShutdownHooks();
    public static boolean enabled = false;
    public static final ArrayList listeners = new ArrayList();

    public final synchronized boolean register(kotlin.jvm.functions.Function0 hook) {
        if (!enabled) {
            return false;
        }
        listeners.add(hook);
        return true;
    }
}
