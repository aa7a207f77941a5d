/*
 * Pairs a list of rows with the index of the current row and compares them by content.
 */
package app.catalog;

import java.util.ArrayList;

public final class RowSnapshot {
    public final int currentRow;
    public final ArrayList rows;

    public RowSnapshot(int currentRow, ArrayList rows) {
        this.rows = rows;
        this.currentRow = currentRow;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RowSnapshot)) {
            return false;
        }
        RowSnapshot rowSnapshot = (RowSnapshot) obj;
        // ArrayList.equals compares elements one by one in order, so the same rows in another
        // order are unequal.
        return this.rows.equals(rowSnapshot.rows) && this.currentRow == rowSnapshot.currentRow;
    }

    public final int hashCode() {
        // An empty list, whose hash is 1, with currentRow 2 gives 31 + 2 = 33. The list is held by
        // reference, so mutating it changes the hash.
        return Integer.hashCode(this.currentRow) + (this.rows.hashCode() * 31);
    }

    public final String toString() {
        return "Juntadas(filas=" + this.rows + ", filaActual=" + this.currentRow + ")";
    }
}
