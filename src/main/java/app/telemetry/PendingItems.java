/*
 * Shared singleton plus a static, initially empty list of pending strings.
 */
package app.telemetry;

import java.util.ArrayList;

public final class PendingItems {
    public static final PendingItems INSTANCE = new PendingItems();
    public static final ArrayList<String> items = new ArrayList<>(4);
}
