/*
 * Mutable holder for a failure count, a blocked flag, and nullable block-end and last-failure
 * times.
 */
package app.backoff;

public final class ProviderSnapshot {
   public int failureCount;
   public boolean isBlocked;
   public Long blockedUntil;
   public Long lastFailureMs;
}
