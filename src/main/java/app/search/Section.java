package app.search;

import java.util.List;

public final class Section {
    /**
     * A shared empty section with no rows, zero count and not limited. Test for it with equals,
     * not identity.
     */
    public static final Section EMPTY = new Section(d8.v_2.d, 0, false, d8.v_2.d);
    public final Object all;
    public final int count;
    public final boolean limited;
    public final List rows;

    public Section(List rows, int count, boolean limited, List all) {
        this.rows = rows;
        this.count = count;
        this.limited = limited;
        this.all = all;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Section) {
                Section section = (Section) obj;
                if (this.rows.equals(section.rows) && this.count == section.count && this.limited == section.limited && this.all.equals(section.all)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines rows, count and limited through i4.a_2, then adds all's hash. rows and all must
        // be non-null.
        return this.all.hashCode() + i4.a_2.d(i4.a_2.b(this.count, this.rows.hashCode() * 31, 31), 31, this.limited);
    }

    public final String toString() {
        return "Seccion(filas=" + this.rows + ", coincidentes=" + this.count + ", capada=" + this.limited + ", todas=" + this.all + ")";
    }
}
