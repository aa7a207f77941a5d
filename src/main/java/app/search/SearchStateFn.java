/*
 * No-argument function object that first lets SearchScreenKt.handleBack act on the captured paging
 * flags, filter, items, cache and four k0.d1_2 holders. Only when that call returns false does it
 * call forzarBusqueda on the SearchViewModel.
 */
package app.search;

import com.dorvivik.feature.search.SearchViewModel;
import app.ui4.PendingResultGate;

import java.util.List;
import java.util.Map;

public final class SearchStateFn implements o8.a_2 {
    public final SearchViewModel viewModel;
    public final boolean hasMore;
    public final boolean loading;
    public final PendingResultGate filter;
    public final Map cache;
    public final List items;
    public final k0.d1_2 stateA;
    public final k0.d1_2 stateB;
    public final k0.d1_2 stateC;
    public final k0.d1_2 stateD;

    public SearchStateFn(SearchViewModel viewModel, boolean hasMore, boolean loading, PendingResultGate filter, List items, Map cache, k0.d1_2 stateA, k0.d1_2 stateB, k0.d1_2 stateC, k0.d1_2 stateD) {
        this.viewModel = viewModel;
        this.hasMore = hasMore;
        this.loading = loading;
        this.filter = filter;
        this.items = items;
        this.cache = cache;
        this.stateA = stateA;
        this.stateB = stateB;
        this.stateC = stateC;
        this.stateD = stateD;
    }

    @Override
    public final Object invoke() {
        // The fields are copied into locals first, so handleBack sees exactly the values captured
        // at construction.
        SearchViewModel searchViewModel = this.viewModel;
        boolean hasMore = this.hasMore;
        boolean loading = this.loading;
        PendingResultGate filter = this.filter;
        List items = this.items;
        Map cache = this.cache;
        k0.d1_2 stateA = this.stateA;
        k0.d1_2 stateB = this.stateB;
        k0.d1_2 stateC = this.stateC;
        k0.d1_2 stateD = this.stateD;
        // A true result ends the call without touching the view model, while false falls through
        // to forzarBusqueda; either way c8.z_2.a is returned.
        if (!SearchScreenKt.handleBack(hasMore, loading, filter, items, cache, stateA, stateB, stateC, stateD)) {
            searchViewModel.forzarBusqueda();
        }
        return c8.z_2.a;
    }
}
