/*
 * Holds two process-wide integer counters, active and pending requests, both starting at 0.
 * Writers update the public mutable flows, while the asStateFlow views give read-only access to
 * the same values.
 */
package app.ui4;

public abstract class RequestCounters {

    public static final kotlinx.coroutines.flow.MutableStateFlow<Integer> activeRequests;

    public static final kotlinx.coroutines.flow.MutableStateFlow<Integer> pendingRequests;

    public static final kotlinx.coroutines.flow.StateFlow<Integer> activeCounter;

    public static final kotlinx.coroutines.flow.StateFlow<Integer> pendingCounter;

    static {
        Integer initial = 0;
        activeRequests = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(initial);
        pendingRequests = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(initial);
        activeCounter = kotlinx.coroutines.flow.FlowKt.asStateFlow(activeRequests);
        pendingCounter = kotlinx.coroutines.flow.FlowKt.asStateFlow(pendingRequests);
    }

    /**
     * Only the active view has a getter; the pending view is read through its field.
     */
    public static kotlinx.coroutines.flow.StateFlow<Integer> getActiveCounter() {
        return activeCounter;
    }
}
