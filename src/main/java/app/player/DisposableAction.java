/*
 * Implements the cleanup that runs when a DisposableEffect leaves composition, with kind choosing
 * one of four teardown steps over three untyped slots. Kind 0 detaches a player listener and
 * clears a list state. Kind 1 drops a key from a tracked collection and from an entry cache. Kind
 * 2 saves a state registry's values when it is still the registered one, and any other kind
 * completes a catalog item in an overlay navigator and drops it from a tracked collection.
 */
package app.player;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.MutableState;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.Map;

import cache.EntryCache;
import collection.KeyedStore;
import kotlin.collections.EmptyList;
import navigation.CatalogItem;
import navigation.RouteNavigator;
import navigation.overlay.OverlayNavigator;
import saveable.SavedStateHolder;
import saveable.StateRegistry;
import snapshots.TrackedCollection;

public final class DisposableAction implements DisposableEffectResult {
    public final int kind;
    public final Object owner;
    public final Object item;
    public final Object state;

    public DisposableAction(Object owner, Object item, Object state, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
        this.state = state;
    }

	@Override
	public final void dispose() {
		switch (this.kind) {
			case 0:
				Player player = (ExoPlayer) this.owner;
				// A null player still resets the state to an empty list.
				if (player != null) {
					player.removeListener((PlayerListener) this.item);
				}
				((MutableState) this.state).setValue(EmptyList.INSTANCE);
				return;
			case 1:
				TrackedCollection this$0 = (TrackedCollection) this.owner;
				Object key = this.item;
				this$0.remove(key);
				((EntryCache) this.state).entries.remove(key);
				return;
			case 2:
				SavedStateHolder this$02 = (SavedStateHolder) this.owner;
				KeyedStore keys = this$02.registries;
				Object key2 = this.item;
				Object current = keys.remove(key2);
				StateRegistry entry = (StateRegistry) this.state;
				// Only the registry that is still registered for the key saves its values.
				if (current == entry) {
					Map values = entry.save();
					Map map = this$02.savedStates;
					// An empty save removes the key instead of storing an empty map, so no entry
					// is left for that key.
					if (values.isEmpty()) {
						map.remove(key2);
						return;
					} else {
						map.put(key2, values);
						return;
					}
				}
				return;
			default:
				RouteNavigator navigator = (OverlayNavigator) this.owner;
				CatalogItem entryItem = (CatalogItem) this.item;
				navigator.getState().complete(entryItem);
				((TrackedCollection) this.state).remove(entryItem);
				return;
		}
	}
}
