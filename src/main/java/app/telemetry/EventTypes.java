/*
 * Holds a fixed set of eleven event type names, from crashes and ANRs to playback, timing, screen
 * and network events.
 */
package app.telemetry;

import kotlin.collections.SetsKt;

import java.util.Set;

/** Tipos de evento admitidos. */
public abstract class EventTypes {
    public static final Set<String> eventTypes = SetsKt.setOf(new String[]{"crash", "anr", "error", "playback_start", "playback_fail", "playback_stall", "player_switch", "timing", "screen", "action", "net_error"});
}
