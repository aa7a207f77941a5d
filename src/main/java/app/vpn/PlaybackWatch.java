/*
 * Mutable holder of a Long deque, two flags that start false, two counters that start at 0 and two
 * nullable Long fields that start null.
 */
package app.vpn;


public final class PlaybackWatch {
  public final kotlin.collections.ArrayDeque<Long> waiters = new kotlin.collections.ArrayDeque<>();
  public boolean armed;
  public boolean recovering;
  public long elapsedMs;
  public int retryCount;
  public Long stallStartMs;
  public Long lastEventMs;
}
