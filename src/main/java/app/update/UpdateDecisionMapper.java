/*
 * Function that takes a fetched UpdateManifest and returns the result of the repository's
 * decideUpdate for it, together with the timestamp, installed version and channel fixed at
 * construction. Both kind branches make the same call, so kind never changes the result.
 */
package app.update;

import com.dorvivik.core.network.update.UpdateManifest;
import com.dorvivik.core.network.update.UpdateRepository;

import kotlin.jvm.functions.Function1;

/**
 * Turns a fetched manifest into an update decision through the repository.
 */
public final class UpdateDecisionMapper implements Function1 {

	public final int kind;
	public final UpdateRepository repository;
	public final String channel;
	public final String installedVersion;
	public final long timestamp;

	/**
	 * Arguments arrive as repository, timestamp, installed version, channel and kind, and are
	 * passed to decideUpdate in that same timestamp, version, channel order.
	 */
	public UpdateDecisionMapper(UpdateRepository repository, long timestamp, String installedVersion, String channel, int kind) {
		this.kind = kind;
		this.repository = repository;
		this.timestamp = timestamp;
		this.installedVersion = installedVersion;
		this.channel = channel;
	}

	@Override
	public final Object invoke(Object obj) {
		switch (kind) {
			case 0: {
				// Any argument other than an UpdateManifest fails here with ClassCastException.
				UpdateManifest manifest = (UpdateManifest) obj;
				return this.repository.decideUpdate(manifest, this.timestamp, this.installedVersion, this.channel);
			}

			default: {
				UpdateManifest manifest = (UpdateManifest) obj;
				return this.repository.decideUpdate(manifest, this.timestamp, this.installedVersion, this.channel);
			}
		}
	}
}
