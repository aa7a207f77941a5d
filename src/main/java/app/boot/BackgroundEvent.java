/*
 * Immutable value holding how long the app stayed in the background, in milliseconds, and how many
 * heartbeats were counted. ShutdownMonitor.restoreState builds it when it deduces a death in the
 * background.
 */
package app.boot;

public final class BackgroundEvent {
    public final long backgroundMs;
    public final int beats;

    public BackgroundEvent(long backgroundMs, int beats) {
        this.backgroundMs = backgroundMs;
        this.beats = beats;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BackgroundEvent)) {
            return false;
        }
        BackgroundEvent backgroundEvent = (BackgroundEvent) obj;
        if (this.backgroundMs != backgroundEvent.backgroundMs) {
            return false;
        }
        return this.beats == backgroundEvent.beats;
    }

    public final int hashCode() {
        // Hash is 31 * hash(backgroundMs) + hash(beats), built from the same two fields that
        // equals compares.
        return Integer.hashCode(this.beats) + (Long.hashCode(this.backgroundMs) * 31);
    }

    public final String toString() {
        return "Evento(msAlFondo=" + this.backgroundMs + ", latidos=" + this.beats + ")";
    }
}
