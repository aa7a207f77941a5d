/*
 * A no-argument action that resets a request state and refreshes home data, with variant choosing
 * how. Variants 0 and 1 set the state to FALSE and pass a ContinueWatchingReload with final
 * argument 2 to a9.h0_2.o on scope. Variant 2 delegates to HomeScreenKt.resetAndLoad. Any other
 * variant sets the state to null and uses final argument 0.
 */
package app.home.state;

import java.util.List;
import java.util.Map;

public final class ResetStatesAction implements o8.a_2 {
    public final int variant;
    public final a9.d0_2 scope;
    public final k0.d1_2 resetRequestState;
    public final List allItems;
    public final Map itemsById;
    public final k0.d1_2 categoriesState;
    public final k0.d1_2 topItemsState;

    public ResetStatesAction(a9.d0_2 scope, k0.d1_2 resetRequestState, List allItems, Map itemsById,
            k0.d1_2 categoriesState, k0.d1_2 topItemsState, int variant) {
        this.variant = variant;
        this.scope = scope;
        this.resetRequestState = resetRequestState;
        this.allItems = allItems;
        this.itemsById = itemsById;
        this.categoriesState = categoriesState;
        this.topItemsState = topItemsState;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            // Variants 0 and 1 run identical steps, so either value gives the same result.
            case 0:
                {
                    Boolean hidden = Boolean.FALSE;
                    resetRequestState.setValue(hidden);
                    // The reload receives its arguments in the order allItems, itemsById,
                    // categoriesState, topItemsState.
                    ContinueWatchingReload reload =
                            new ContinueWatchingReload(allItems, itemsById, categoriesState, topItemsState, null, 2);
                    a9.h0_2.o(scope, null, reload, 3);
                    break;
                }
            case 1:
                {
                    Boolean hidden = Boolean.FALSE;
                    resetRequestState.setValue(hidden);
                    ContinueWatchingReload reload =
                            new ContinueWatchingReload(allItems, itemsById, categoriesState, topItemsState, null, 2);
                    a9.h0_2.o(scope, null, reload, 3);
                    break;
                }
            case 2:
                {
                    // This branch sets no value itself and leaves the request state to
                    // resetAndLoad.
                    HomeScreenKt.resetAndLoad(scope, resetRequestState, allItems, itemsById, categoriesState,
                            topItemsState);
                    break;
                }
            default:
                {
                    // Unlike variants 0 and 1, this stores null rather than FALSE.
                    resetRequestState.setValue(null);
                    ContinueWatchingReload reload =
                            new ContinueWatchingReload(allItems, itemsById, categoriesState, topItemsState, null, 0);
                    a9.h0_2.o(scope, null, reload, 3);
                    break;
                }
        }
        return c8.z_2.a;
    }
}
