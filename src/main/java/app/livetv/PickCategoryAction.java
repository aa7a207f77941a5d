/*
 * GuideAction that carries one category index. Equality and hash depend only on that index, so two
 * instances with the same index are equal.
 */
package app.livetv;

public final class PickCategoryAction implements GuideAction {
    public final int index;

    public PickCategoryAction(int index) {
		this.index = index;
	}

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
			return true;
		}
        if (other instanceof PickCategoryAction) {
			PickCategoryAction that = (PickCategoryAction) other;
			if (this.index == that.index) {
				return true;
			}
			return false;
		}
		return false;
	}

    @Override
    public final int hashCode() {
        // Matches equals: equal indexes give equal hashes, as hash-based collections require.
        return Integer.hashCode(this.index);
	}

    @Override
    public final String toString() {
        return "ElegirCategoria(indice=" + this.index + ")";
	}
}
