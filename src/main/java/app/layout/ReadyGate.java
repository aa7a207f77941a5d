/*
 * Static readiness signal made of a volatile loaded flag, a one-shot latch, and a Boolean state
 * flow exposed read-only as stateHolder.
 */
package app.layout;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import java.util.concurrent.CountDownLatch;

public abstract class ReadyGate {
    public static volatile boolean loaded = false;
    public static final CountDownLatch initLatch = new CountDownLatch(1);
    public static final MutableStateFlow<Boolean> stateFlow = StateFlowKt.MutableStateFlow(Boolean.FALSE);
    public static final StateFlow<Boolean> stateHolder = FlowKt.asStateFlow(stateFlow);
    public static void reset() {
        loaded = false;
        stateFlow.setValue(Boolean.FALSE);
        // The latch starts at 1, so the first reset releases any waiting threads. Later calls
        // leave it at zero and only clear the flag and the flow.
        initLatch.countDown();
    }
}
