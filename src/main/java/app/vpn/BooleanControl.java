package app.vpn;

import d9.f1_2;
import d9.o0_2;
import d9.u0_2;

public final class BooleanControl {
  public final f1_2 backingFlow;
  public final o0_2 publicFlow;

  public BooleanControl() {
    f1_2 flow = u0_2.c(Boolean.FALSE);
    this.backingFlow = flow;
    this.publicFlow = new o0_2(flow);
  }

  public final void setFlag(boolean value) {
    f1_2 flow = this.backingFlow;
    Boolean boxed = Boolean.valueOf(value);
    // getClass() throws NullPointerException on a null flow before anything is written.
    flow.getClass();
    flow.j(null, boxed);
  }
}
