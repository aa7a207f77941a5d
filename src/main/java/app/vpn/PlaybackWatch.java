package app.vpn;

import d8.k_2;

public final class PlaybackWatch {
  public final k_2 waiters = new k_2();
  public boolean armed;
  public boolean recovering;
  public long elapsedMs;
  public int retryCount;
  /**
   * These boxed timestamps may be null; check before unboxing to long.
   */
  public Long stallStartMs;
  public Long lastEventMs;
}
