package app.ui4;

public final class PendingResultGate {
    public final b1.u_2 sharedState = new b1.u_2();
    public final k0.j1_2 pendingCounter = new k0.j1_2(0);

    /** Returns true when the counter is positive and the call on sharedState completes without throwing. */
    public final boolean hasPendingResult() {
        // A counter of zero or below returns false without touching sharedState.
        if (pendingCounter.g() > 0) {
            Object result;
            try {
                result = b1.u_2.b(sharedState);
            } catch (Throwable e) {
                result = t4.a_2.s(e);
            }
            // Any result other than a c8.k_2 counts as a pending result.
            if (!(result instanceof c8.k_2)) {
                return true;
            }
        }
        return false;
    }
}
