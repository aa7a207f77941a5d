/*
 * Value object wrapping one CatalogItem2. Two requests are equal only when they hold the very same
 * item instance.
 */
package app.catalog;

public final class ChangeRequest {
    public final CatalogItem2 a;

    public ChangeRequest(CatalogItem2 a) {
        this.a = a;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChangeRequest)) {
            return false;
        }
        ChangeRequest other = (ChangeRequest) o;
        return a == other.a;
    }

    @Override
    public final int hashCode() {
        // Throws NullPointerException when a is null.
        return a.hashCode();
    }

    @Override
    public final String toString() {
        return "Cambiar(a=" + this.a + ")";
    }
}
