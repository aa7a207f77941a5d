/*
 * Holds one JVM-wide concurrent String set that threads may update without extra locking.
 */
package app.ui4;

import java.util.concurrent.ConcurrentHashMap;

public abstract class SharedKeySet {

    public static final ConcurrentHashMap.KeySetView<String, Boolean> keys = ConcurrentHashMap.newKeySet();
}
