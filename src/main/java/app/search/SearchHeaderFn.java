/*
 * Function object that captures a filter chip's state, expanded flag, toggle handler, modifier,
 * theme and flags, and draws it through SearchScreenKt.filterChip when invoked.
 */
package app.search;

import app.ui4.PendingResultGate;

public final class SearchHeaderFn implements o8.e_2 {
    public final boolean expanded;
    public final SearchScope state;
    public final o8.c_2 onToggle;
    public final PendingResultGate modifier;
    public final w0.m_2 theme;
    public final int flags;

    public SearchHeaderFn(SearchScope state, boolean expanded, o8.c_2 onToggle, PendingResultGate modifier, w0.m_2 theme, int flags) {
        this.state = state;
        this.expanded = expanded;
        this.onToggle = onToggle;
        this.modifier = modifier;
        this.theme = theme;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // The second argument must be a non-null Integer or the unboxing throws.
        k0.m_2 composer = (k0.m_2) first;
        ((Integer) second).intValue();
        // flags is ORed with 1 before k0.b_2.r, for example 4 becomes 5.
        SearchScreenKt.filterChip(this.state, this.expanded, this.onToggle, this.modifier, this.theme, composer, k0.b_2.r(this.flags | 1));
        return c8.z_2.a;
    }
}
