/*
 * Function object that captures a query, a ResultadoBusqueda and two flags, and renders them
 * through SearchScreenKt.resultCard when invoked with a composer and an Integer.
 */
package app.search;

import com.dorvivik.core.network.cache.ResultadoBusqueda;

public final class SearchResultFn implements o8.e_2 {
    public final String query;
    public final ResultadoBusqueda result;
    public final boolean selected;
    public final boolean enabled;

    public SearchResultFn(String query, ResultadoBusqueda result, boolean selected, boolean enabled, int flags) {
        this.query = query;
        this.result = result;
        this.selected = selected;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // Casting fails with ClassCastException if the first argument is not a k0.m_2.
        k0.m_2 composer = (k0.m_2) first;
        ((Integer) second).intValue();
        SearchScreenKt.resultCard(this.query, this.result, this.selected, this.enabled, composer, k0.b_2.r(1));
        return c8.z_2.a;
    }
}
