/*
 * Holds a singleton and a shared insertion-ordered static set, with no methods.
 */
package app.schedule;

import java.util.LinkedHashSet;

public final class ScreenRegistry {
    public static final ScreenRegistry INSTANCE = new ScreenRegistry();
    public static final LinkedHashSet registered = new LinkedHashSet<>();
}
