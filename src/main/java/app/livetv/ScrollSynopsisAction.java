/*
 * GuideAction that carries one int step, which may be any value, including zero or negative.
 * Equality and hash depend only on the step.
 */
package app.livetv;

public final class ScrollSynopsisAction implements GuideAction {
	public final int step;

    public ScrollSynopsisAction(int step) {
		this.step = step;
	}

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
			if (other instanceof ScrollSynopsisAction) {
				ScrollSynopsisAction otherAction = (ScrollSynopsisAction) other;
				if (step == otherAction.step) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

    @Override
    public final int hashCode() {
        // Matches equals: equal steps give equal hashes.
        return Integer.hashCode(step);
	}

    @Override
    public final String toString() {
        return "DesplazarSinopsis(paso=" + step + ")";
	}
}
