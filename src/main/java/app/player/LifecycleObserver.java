/*
 * Forwards lifecycle events to one of three owners chosen by kind. Kind 0 maps the event through a
 * switch-map table and calls alIrseAlFondo or alVolverAlFrente on a PlayerViewModel. Kind 1 sets a
 * VisibilityTracker's started flag on start and clears it on stop. Any other kind records the
 * event's target state on a NavEntryRenderer and pushes it to each of its entries.
 */
package app.player;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dorvivik.feature.player.PlayerViewModel;

import java.util.Iterator;

import kotlin.collections.CollectionsKt;

import navigation.CatalogItem;
import navigation.state.EntryLifecycle;
import navigation.state.NavEntryRenderer;
import visibility.VisibilityTracker;

public final class LifecycleObserver implements LifecycleEventObserver {
	public final int kind;
	public final Object owner;

    public LifecycleObserver(Object owner, int kind) {
		this.kind = kind;
        this.owner = owner;
    }

	@Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
		switch (this.kind) {
			case 0:
				PlayerViewModel this$0 = (PlayerViewModel) this.owner;
				int event3 = ChannelTestHandler.$SwitchMap$androidx$lifecycle$Lifecycle$Event[event.ordinal()];
				// Table values other than 1 and 2 leave the view model untouched.
				if (event3 == 1) {
					this$0.alIrseAlFondo();
				} else if (event3 == 2) {
					this$0.alVolverAlFrente();
				}
				return;
			case 1:
				VisibilityTracker tracker = (VisibilityTracker) this.owner;
				if (event == Lifecycle.Event.ON_START) {
					tracker.started = true;
				} else if (event == Lifecycle.Event.ON_STOP) {
					tracker.started = false;
				}
				return;
			default:
				NavEntryRenderer impl = (NavEntryRenderer) this.owner;
				// The target state is stored even when current is null, so the latest state is
				// kept without touching any entry.
				impl.lifecycleState = event.getTargetState();
				if (impl.current != null) {
					// Iterates over a copy of the entries.
					Iterator it = CollectionsKt.toMutableList(impl.entries).iterator();
					// Walking the copy keeps the loop unaffected if an update adds entries to
					// impl.entries or removes them.
					while (it.hasNext()) {
						CatalogItem catItem = (CatalogItem) it.next();
						EntryLifecycle entryLifecycle = catItem.lifecycle;
						entryLifecycle.state = event.getTargetState();
						entryLifecycle.update();
					}
				}
				return;
		}
    }
}
