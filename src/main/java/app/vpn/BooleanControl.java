/*
 * Keeps a boolean state flow that starts at false. setFlag writes the mutable flow, and readers
 * observe the same value through a read-only view of it.
 */
package app.vpn;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class BooleanControl {
  public final MutableStateFlow<Boolean> backingFlow;
  /**
   * Read-only view of backingFlow, so any value passed to setFlag shows up here.
   */
  public final StateFlow<Boolean> publicFlow;

  public BooleanControl() {
    MutableStateFlow<Boolean> flow = StateFlowKt.MutableStateFlow(Boolean.FALSE);
    this.backingFlow = flow;
    this.publicFlow = FlowKt.asStateFlow(flow);
  }

  public final void setFlag(boolean value) {
    MutableStateFlow<Boolean> flow = this.backingFlow;
    Boolean boxed = Boolean.valueOf(value);
    // The getClass call has no effect on a non-null flow.
    flow.getClass();
    flow.setValue(boxed);
  }
}
