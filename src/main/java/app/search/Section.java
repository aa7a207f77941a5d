/*
 * Immutable group of search results: the rows shown, a count, a limited flag and the full list,
 * with EMPTY as a shared blank value. equals compares all four parts.
 */
package app.search;

import com.dorvivik.core.network.cache.ResultadoBusqueda;
import java.util.List;

public final class Section {
    /**
     * Holds empty lists, count 0 and limited false; the constructor takes rows first and all last.
     */
    public static final Section EMPTY = new Section(java.util.Collections.emptyList(), 0, false, java.util.Collections.emptyList());
    public final List<ResultadoBusqueda> all;
    public final int count;
    public final boolean limited;
    public final List<ResultadoBusqueda> rows;

    public Section(List<ResultadoBusqueda> rows, int count, boolean limited, List<ResultadoBusqueda> all) {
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

    /**
     * For EMPTY, both empty lists hash to 1, so ((1*31+0)*31+1237)*31+1 gives 68139.
     */
    public final int hashCode() {
        // Combines rows, count and limited, then adds all's hash. rows and all must
        // be non-null.
        return this.all.hashCode() + (((this.rows.hashCode() * 31 + Integer.hashCode(this.count)) * 31 + Boolean.hashCode(this.limited)) * 31);
    }

    public final String toString() {
        // Uses Spanish labels, and the lists print through their own toString.
        return "Seccion(filas=" + this.rows + ", coincidentes=" + this.count + ", capada=" + this.limited + ", todas=" + this.all + ")";
    }
}
