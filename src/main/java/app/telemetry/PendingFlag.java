package app.telemetry;

/** Flag que se consume una sola vez por cada activación. */
public final class PendingFlag {
    public boolean pending;

    /** Devuelve true una sola vez por activación del flag y lo desactiva. */
    public final boolean consumePending() {
        if (!pending) return false;
        pending = false;
        return true;
    }
}
