package app.vpn;

import d9.f1_2;
import d9.o0_2;
import d9.u0_2;

public final class BooleanHolder {
  public final f1_2 mutableFlag;
  public final o0_2 flag;

  public BooleanHolder() {
    // Starts as true; flag wraps this same flow.
    f1_2 flow = u0_2.c(Boolean.TRUE);
    this.mutableFlag = flow;
    this.flag = new o0_2(flow);
  }
}
