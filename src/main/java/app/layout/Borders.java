/*
 * Value type holding four edge flags, with equals and hashCode computed field by field.
 */
package app.layout;

public final class Borders {
    public final boolean top;
    public final boolean bottom;
    public final boolean left;
    public final boolean right;
    /**
     * Arguments are stored by position regardless of their names: first to top, second to bottom,
     * third to left and fourth to right.
     */
    public Borders(boolean buttom, boolean arriba, boolean izquierda, boolean derecha) {
        this.top = buttom;
        this.bottom = arriba;
        this.left = izquierda;
        this.right = derecha;
    }
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Borders)) return false;
        Borders x = (Borders) obj;
        return this.top == x.top && this.bottom == x.bottom && this.left == x.left && this.right == x.right;
    }
    @Override
    public final int hashCode() {
        // The hash folds the fields in top, bottom, left, right order, multiplying by 31 between
        // steps, so equal flag sets always hash alike.
        int hash = Boolean.hashCode(this.top);
        hash = hash * 31 + Boolean.hashCode(this.bottom);
        hash = hash * 31 + Boolean.hashCode(this.left);
        hash = hash * 31 + Boolean.hashCode(this.right);
        return hash;
    }
    public final String toString() {
        // The text labels top as arriba and bottom as abajo.
        return "Bordes(arriba=" + top + ", abajo=" + bottom + ", izquierda=" + left + ", derecha=" + right + ")";
    }
}
