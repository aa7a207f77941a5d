/*
 * Groups width, height, timestamp, a buffer and a level in final fields that are set once in the
 * constructor; the class has no other behaviour.
 */
package app.livetv;

public final class CacheEntryInfo {
    public final int width;
	public final int height;
	public final long timestamp;
	public final androidx.room.b_2 buffer;
	public final int level;

    public CacheEntryInfo(int width, int height, long timestamp, androidx.room.b_2 buffer, int level) {
		this.width = width;
		this.height = height;
		this.timestamp = timestamp;
		this.buffer = buffer;
		this.level = level;
	}
}
