/*
 * Function object that captures everything a category row needs, including its query, items,
 * paging values and six handlers, and renders it through SearchScreenKt.categoryRow when invoked
 * with a composer and an Integer.
 */
package app.search;

import app.ui4.PendingResultGate;

import java.util.List;

public final class SearchContentFn implements o8.e_2 {
    public final String query;
    public final String title;
    public final List items;
    public final int count;
    public final boolean loading;
    public final int pageSize;
    public final PendingResultGate filter;
    public final o8.c_2 onSelect;
    public final o8.a_2 onBack;
    public final o8.a_2 onRetry;
    public final o8.c_2 onMore;
    public final o8.c_2 onClose;
    public final o8.a_2 onScroll;
    public final int flags;

    public SearchContentFn(String query, String title, List items, int count, boolean loading, int pageSize, PendingResultGate filter, o8.c_2 onSelect, o8.a_2 onBack, o8.a_2 onRetry, o8.c_2 onMore, o8.c_2 onClose, o8.a_2 onScroll, int flags) {
        this.query = query;
        this.title = title;
        this.items = items;
        this.count = count;
        this.loading = loading;
        this.pageSize = pageSize;
        this.filter = filter;
        this.onSelect = onSelect;
        this.onBack = onBack;
        this.onRetry = onRetry;
        this.onMore = onMore;
        this.onClose = onClose;
        this.onScroll = onScroll;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // Both casts throw if the first argument is not a k0.m_2 or the second is not a non-null
        // Integer.
        k0.m_2 composer = (k0.m_2) first;
        ((Integer) second).intValue();
        // The captured flags are ORed with 1 before k0.b_2.r, so bit 0 is always set: flags 6
        // becomes 7, while flags 1 stays 1.
        SearchScreenKt.categoryRow(this.query, this.title, this.items, this.count, this.loading, this.pageSize, this.filter, this.onSelect, this.onBack, this.onRetry, this.onMore, this.onClose, this.onScroll, composer, k0.b_2.r(this.flags | 1));
        return c8.z_2.a;
    }
}
