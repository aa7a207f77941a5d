package app.vpn;

import java.util.LinkedHashSet;

import d8.k_2;

public final class RecoveryState {
  public final k_2 waiters = new k_2();
  /**
   * Keeps insertion order and ignores duplicate additions.
   */
  public final LinkedHashSet pending = new LinkedHashSet();
  public boolean isPaused;
  public boolean isBuffering;
}
