package app.ui4;

public final class CounterDecrementTask implements k0.h0_2 {
    public final boolean decrementSecondary;

    /**
     * When alsoPending is false, only activeRequests is lowered.
     */
    public CounterDecrementTask(boolean alsoPending) {
        this.decrementSecondary = alsoPending;
    }

    // Lowers each counter by one, never below zero, retrying while another update interferes.
    @Override
    public final void a() {
        d9.f1_2 active = RequestCounters.activeRequests;
        Object current;
        int next;
        do {
            current = active.getValue();
            next = ((Number) current).intValue() - 1;
            // At 0 the loop writes 0 back rather than -1. It repeats until active.h returns true
            // for the value it read.
            if (next < 0) {
                next = 0;
            }
        } while (!active.h(current, next));
        if (decrementSecondary) {
            d9.f1_2 pending = RequestCounters.pendingRequests;
            Object currentPending;
            int nextPending;
            do {
                currentPending = pending.getValue();
                nextPending = ((Number) currentPending).intValue() - 1;
                if (nextPending < 0) {
                    nextPending = 0;
                }
            } while (!pending.h(currentPending, nextPending));
        }
    }
}
