package app.layout;

import flow.MutableStateFlow;
import flow.ReadOnlyStateFlow2;
import flow.StateFlowFactory;

import java.util.concurrent.CountDownLatch;

public abstract class ReadyGate {
    public static volatile boolean loaded = false;
    public static final CountDownLatch initLatch = new CountDownLatch(1);
    public static final MutableStateFlow stateFlow = StateFlowFactory.create(Boolean.FALSE);
    public static final ReadOnlyStateFlow2 stateHolder = new ReadOnlyStateFlow2(stateFlow);
    /**
     * Sets the flag and the state flow back to false, then opens initLatch. The latch counts from
     * 1, so only the first call releases waiters and later calls leave it open.
     */
    public static void reset() {
        loaded = false;
        stateFlow.updateState(null, Boolean.FALSE);
        initLatch.countDown();
    }
}
