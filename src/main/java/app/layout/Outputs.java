/*
 * Value type holding bottom and right flags, compared field by field. Its hash and text present it
 * as a four-edge set whose top and left are fixed at false.
 */
package app.layout;

public final class Outputs {
    public final boolean bottom;
    public final boolean right;
    public Outputs(boolean bottom, boolean right) {
        this.bottom = bottom;
        this.right = right;
    }
    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Outputs) {
                Outputs v = (Outputs) obj;
                return this.bottom == v.bottom && this.right == v.right;
            }
            return false;
        }
        return true;
    }
    @Override
    public final int hashCode() {
        // top and left are always false
        int hash = Boolean.hashCode(false);
        hash = hash * 31 + Boolean.hashCode(this.bottom);
        hash = hash * 31 + Boolean.hashCode(false);
        hash = hash * 31 + Boolean.hashCode(this.right);
        return hash;
    }
    public final String toString() {
        // arriba and izquierda always print as false, matching the constant false slots that
        // hashCode folds in.
        return "Salidas(arriba=false, abajo=" + bottom + ", izquierda=false, derecha=" + right + ")";
    }
}
