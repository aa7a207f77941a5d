/*
 * Function object that captures the arguments of a result row and, when invoked with a composer
 * and an Integer, renders them through SearchScreenKt.resultRow.
 */
package app.search;

import com.dorvivik.core.network.cache.DetalleDeBusqueda;

import java.util.List;

public final class DetailFn implements o8.e_2 {
    public final String title;
    public final String subtitle;
    public final List tags;
    public final String source;
    public final boolean expanded;
    public final int count;
    public final DetalleDeBusqueda detail;
    public final o8.c_2 onOpen;
    public final o8.c_2 onClose;
    public final o8.c_2 onRetry;

    public DetailFn(String title, String subtitle, List tags, String source, boolean expanded, int count, DetalleDeBusqueda detail, o8.c_2 onOpen, o8.c_2 onClose, o8.c_2 onRetry, int flags) {
        this.title = title;
        this.subtitle = subtitle;
        this.tags = tags;
        this.source = source;
        this.expanded = expanded;
        this.count = count;
        this.detail = detail;
        this.onOpen = onOpen;
        this.onClose = onClose;
        this.onRetry = onRetry;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // The first argument must be a k0.m_2 and the second an Integer; anything else throws
        // ClassCastException, and a null second argument throws NullPointerException on unboxing.
        k0.m_2 composer = (k0.m_2) first;
        ((Integer) second).intValue();
        // The captured values pass in the same order they were stored, followed by the composer
        // and k0.b_2.r(1).
        SearchScreenKt.resultRow(this.title, this.subtitle, this.tags, this.source, this.expanded, this.count, this.detail, this.onOpen, this.onClose, this.onRetry, composer, k0.b_2.r(1));
        return c8.z_2.a;
    }
}
