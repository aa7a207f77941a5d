package app.vpn;

import d8.k_2;

public final class WaitQueue {
  public final k_2 waiters;
  public boolean locked;

  /**
   * Each instance gets its own waiters; locked starts false.
   */
  public WaitQueue() {
    this.waiters = new k_2();
  }
}
