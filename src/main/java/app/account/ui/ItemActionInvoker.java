/*
 * A no-argument action over a list and a k0.c1_2 index holder. kind 0 acts on one entry, and any
 * other kind calls SearchScreenKt.scrollToSelected.
 */
package app.account.ui;

import app.search.SearchScreenKt;
import app.ui4.PendingResultGate;

import java.util.List;

public final class ItemActionInvoker implements o8.Function0 {
    public final int kind;
    public final List list;
    public final k0.c1_2 indexStore;

    public ItemActionInvoker(int kind, List list, k0.c1_2 indexStore) {
        this.kind = kind; this.list = list; this.indexStore = indexStore;
    }
    /**
     * For kind 0, indexStore must also be a k0.j1_2, or the cast throws. The fetched entry is cast
     * to PendingResultGate, and the hasPendingResult answer is dropped.
     */
    @Override public Object invoke() { switch (this.kind) {
        case 0: {
            // Act on the entry at the stored index, if there is one.
            k0.j1_2 indexState = (k0.j1_2) indexStore; int index = indexState.g(); Object item = d8.n_2.z0(index, list); PendingResultGate gate = ((PendingResultGate) item); if (gate != null) { gate.hasPendingResult(); } return c8.Unit.INSTANCE; }
        default: SearchScreenKt.scrollToSelected(list, indexStore); return c8.Unit.INSTANCE; } }
}
