/*
 * Selection that picks by integer index; equality and hash depend only on that index, and toString
 * wraps it in a Poner label.
 */
package app.settings2;


public final class IndexSelection implements Selection {
    public final int index;

    public IndexSelection(int index) {
        this.index = index;
    }

    public boolean equals(Object other) {
        if(this == other) return true;
        if(!(other instanceof IndexSelection)) return false;
        IndexSelection o = (IndexSelection)other;
        return this.index == o.index;
    }

    public int hashCode() {
        return Integer.hashCode(this.index);
    }

    public String toString() {
        return "Poner(indice=" + this.index + ")";
    }
}
