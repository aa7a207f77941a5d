/*
 * Function object that captures the category list's items, query, SearchUiState, MemoryState,
 * extras map and callbacks, and draws them through SearchScreenKt.categoryList when invoked with a
 * composer and an Integer.
 */
package app.search;

import java.util.List;
import java.util.Map;

public final class SearchScreenFn implements o8.e_2 {
    public final List items;
    public final String query;
    public final o8.c_2 onQuery;
    public final SearchUiState options;
    public final MemoryState handler;
    public final Map extras;
    public final o8.e_2 onItem;
    public final o8.c_2 onClose;
    public final o8.a_2 onRetry;
    public final o8.e_2 onScroll;
    public final o8.e_2 onRefresh;
    public final o8.c_2 onDismiss;

    public SearchScreenFn(List items, String query, o8.c_2 onQuery, SearchUiState options, MemoryState handler, Map extras, o8.e_2 onItem, o8.c_2 onClose, o8.a_2 onRetry, o8.e_2 onScroll, o8.e_2 onRefresh, o8.c_2 onDismiss, int flags) {
        this.items = items;
        this.query = query;
        this.onQuery = onQuery;
        this.options = options;
        this.handler = handler;
        this.extras = extras;
        this.onItem = onItem;
        this.onClose = onClose;
        this.onRetry = onRetry;
        this.onScroll = onScroll;
        this.onRefresh = onRefresh;
        this.onDismiss = onDismiss;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // The composer cast and the Integer unboxing throw on a wrong type or a null second
        // argument, before anything is drawn.
        k0.m_2 composer = (k0.m_2) first;
        ((Integer) second).intValue();
        // The twelve captured values keep their constructor order, followed by the composer and
        // k0.b_2.r(1).
        SearchScreenKt.categoryList(this.items, this.query, this.onQuery, this.options, this.handler, this.extras, this.onItem, this.onClose, this.onRetry, this.onScroll, this.onRefresh, this.onDismiss, composer, k0.b_2.r(1));
        return c8.z_2.a;
    }
}
