/*
 * Lists ascending hour values, from 24 (one day) to 8760 (365 days).
 */
package app.classification;

import java.util.List;

public abstract class ExpiryOptions {
    public static final List expiryHours = kotlin.collections.CollectionsKt.listOf(new Long[]{24L, 168L, 720L, 2160L, 4368L, 8760L});
}
