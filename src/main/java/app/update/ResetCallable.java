/*
 * Action whose result depends on kind: kind 0 clears the update prompt's start time and passes
 * false to its prompt state, and any other kind returns what TunnelMonitor.isVpnActive gives for
 * the stored value.
 */
package app.update;

import c8.z_2;

import o8.a_2;

import tunnel.TunnelMonitor;

public final class ResetCallable implements a_2 {

	public final int kind;
	public final long timestamp;

	/**
	 * Arguments come as timestamp first, then kind.
	 */
	public ResetCallable(long timestamp, int kind) {
		this.kind = kind;
		this.timestamp = timestamp;
	}

	@Override
	public final Object invoke() {
		switch (kind) {
			case 0: {
				long token = this.timestamp;
				// Clear the flag only while no newer token has replaced this one
				if (UpdatePrompt.startTimeNanos == token) {
					UpdatePrompt.startTimeNanos = 0L;
					UpdatePrompt.promptState.j(null, Boolean.FALSE);
				}
				return z_2.a;
			}

			default: {
				long token = this.timestamp;
				return TunnelMonitor.isVpnActive(token);
			}
		}
	}
}
