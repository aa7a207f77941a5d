/*
 * An immutable record of a stall: the playback position in milliseconds, the milliseconds buffered
 * ahead and the count of dropped frames. equals compares all three fields, and hashCode and
 * toString are built from the same fields.
 */
package app.vpn;

public final class Stall {
  public final long atPlaybackMs;
  public final long bufferedAheadMs;
  public final int droppedFrames;

  public Stall(long atPlaybackMs, long bufferedAheadMs, int droppedFrames) {
    this.atPlaybackMs = atPlaybackMs;
    this.bufferedAheadMs = bufferedAheadMs;
    this.droppedFrames = droppedFrames;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Stall)) {
      return false;
    }
    Stall stall = (Stall) obj;
    if (this.atPlaybackMs != stall.atPlaybackMs) {
      return false;
    }
    if (this.bufferedAheadMs != stall.bufferedAheadMs) {
      return false;
    }
    return this.droppedFrames == stall.droppedFrames;
  }

  @Override
  public final int hashCode() {
    // Computes 31 × (31 × hash(atPlaybackMs) + hash(bufferedAheadMs)) + droppedFrames. For
    // example, (1, 2, 3) gives (31 + 2) × 31 + 3 = 1026.
    return Integer.hashCode(this.droppedFrames)
        + (Long.hashCode(this.atPlaybackMs) * 31 + Long.hashCode(this.bufferedAheadMs)) * 31;
  }

  @Override
  public final String toString() {
    // The text starts with the English label Stall(atPlaybackMs=, and each field is then appended
    // in declaration order.
    StringBuilder sb = new StringBuilder("Stall(atPlaybackMs=").append(this.atPlaybackMs).append(", bufferedAheadMs=");
    sb.append(this.bufferedAheadMs);
    sb.append(", droppedFrames=");
    sb.append(this.droppedFrames);
    sb.append(")");
    return sb.toString();
  }
}
