/*
 * Counts attempts for one key; lastUsedAt starts equal to createdAt and is the only time field
 * that can change.
 */
package app.backoff;

public final class RetryEntry {
   public int attempts;
   public final String key;
   public long lastUsedAt;
   public final long createdAt;

   public RetryEntry(String key, long createdAt) {
      this.key = key;
      this.createdAt = createdAt;
      this.lastUsedAt = createdAt;
   }
}
