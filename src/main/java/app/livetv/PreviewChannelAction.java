/*
 * GuideAction that carries one channel index. Equality and hash depend only on that index, so two
 * instances with the same index are equal.
 */
package app.livetv;

public final class PreviewChannelAction implements GuideAction {
	public final int index;

    public PreviewChannelAction(int index) {
		this.index = index;
	}

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
			return true;
		}
        if (other instanceof PreviewChannelAction) {
			PreviewChannelAction that = (PreviewChannelAction) other;
			if (this.index == that.index) {
				return true;
			}
			return false;
		}
		return false;
	}

    @Override
    public final int hashCode() {
        // Matches equals: equal indexes give equal hashes.
        return Integer.hashCode(this.index);
	}

    @Override
    public final String toString() {
        return "Previsualizar(indice=" + this.index + ")";
	}
}
