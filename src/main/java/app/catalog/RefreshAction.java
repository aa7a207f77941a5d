/*
 * Ends a loading state, then signals one of two gates depending on whether the catalog state in
 * items holds any rows.
 */
package app.catalog;

import app.ui4.PendingResultGate;

public final class RefreshAction implements o8.a_2 {
    public final PendingResultGate onDone;
    public final boolean flag;
    public final PendingResultGate onFallback;
    public final k0.d1_2 loading;
    public final k0.d1_2 items;

    public RefreshAction(PendingResultGate onDone, boolean flag, PendingResultGate onFallback,
                         k0.d1_2 loading, k0.d1_2 items) {
        this.onDone = onDone;
        this.flag = flag;
        this.onFallback = onFallback;
        this.loading = loading;
        this.items = items;
    }

    @Override
    public final Object invoke() {
        // Loading is cleared first in every case, even when no gate is signalled. Empty rows with
        // flag false only reset loading.
        loading.setValue(Boolean.FALSE);
        if (!((CatalogUiState) items.getValue()).filas.isEmpty()) {
            onDone.hasPendingResult();
        } else if (flag) {
            onFallback.hasPendingResult();
        }
        return c8.z_2.a;
    }
}
