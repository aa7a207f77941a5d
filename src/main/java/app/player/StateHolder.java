/*
 * Holds one ArrayDeque, created with the holder and never reassigned.
 */
package app.player;

import kotlin.collections.ArrayDeque;

public final class StateHolder {
    public final ArrayDeque store = new ArrayDeque();
}
