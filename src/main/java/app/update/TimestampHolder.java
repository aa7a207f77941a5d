/*
 * Immutable holder for one long value fixed at construction.
 */
package app.update;

public final class TimestampHolder {
	public final long millis;

	public TimestampHolder(long value) {
		this.millis = value;
	}
}
