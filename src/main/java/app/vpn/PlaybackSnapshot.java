/*
 * Mutable holder of four timing values; anchorMs starts null and the others start at 0.
 */
package app.vpn;

public final class PlaybackSnapshot {
  public Long anchorMs;
  public long bufferedMs;
  public long startMs;
  public long endMs;
}
