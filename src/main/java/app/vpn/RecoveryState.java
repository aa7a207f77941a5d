/*
 * Mutable holder of a Long deque, an insertion-ordered set of untyped entries and two flags that
 * start false.
 */
package app.vpn;

import java.util.LinkedHashSet;


public final class RecoveryState {
  public final kotlin.collections.ArrayDeque<Long> waiters = new kotlin.collections.ArrayDeque<>();
  public final LinkedHashSet pending = new LinkedHashSet();
  public boolean isPaused;
  public boolean isBuffering;
}
