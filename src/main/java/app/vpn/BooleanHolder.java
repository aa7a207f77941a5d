/*
 * Keeps a boolean state flow that starts at true and exposes it read-only as flag. Nothing in this
 * class writes it, so changes can only go through mutableFlag.
 */
package app.vpn;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class BooleanHolder {
  public final MutableStateFlow<Boolean> mutableFlag;
  public final StateFlow<Boolean> flag;

  public BooleanHolder() {
    MutableStateFlow<Boolean> flow = StateFlowKt.MutableStateFlow(Boolean.TRUE);
    this.mutableFlag = flow;
    this.flag = FlowKt.asStateFlow(flow);
  }
}
