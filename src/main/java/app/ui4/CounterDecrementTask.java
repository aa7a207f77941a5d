package app.ui4;

public final class CounterDecrementTask implements androidx.compose.runtime.DisposableEffectResult {
    public final boolean decrementSecondary;

    /**
     * When alsoPending is false, only activeRequests is lowered.
     */
    public CounterDecrementTask(boolean alsoPending) {
        this.decrementSecondary = alsoPending;
    }

    // Lowers each counter by one, never below zero, retrying while another update interferes.
    @Override
    public final void dispose() {
        kotlinx.coroutines.flow.MutableStateFlow<Integer> active = RequestCounters.activeRequests;
        Object current;
        int next;
        do {
            current = active.getValue();
            next = ((Number) current).intValue() - 1;
            // At 0 the loop writes 0 back rather than -1. It repeats until active.compareAndSet returns true
            // for the value it read.
            if (next < 0) {
                next = 0;
            }
        } while (!active.compareAndSet((Integer) current, next));
        if (decrementSecondary) {
            kotlinx.coroutines.flow.MutableStateFlow<Integer> pending = RequestCounters.pendingRequests;
            Object currentPending;
            int nextPending;
            do {
                currentPending = pending.getValue();
                nextPending = ((Number) currentPending).intValue() - 1;
                if (nextPending < 0) {
                    nextPending = 0;
                }
            } while (!pending.compareAndSet((Integer) currentPending, nextPending));
        }
    }
}
