/*
 * Holds a deque of Stall values and a locked flag that starts false.
 */
package app.vpn;


public final class WaitQueue {
  public final kotlin.collections.ArrayDeque<Stall> waiters;
  public boolean locked;

  public WaitQueue() {
    this.waiters = new kotlin.collections.ArrayDeque<>();
  }
}
