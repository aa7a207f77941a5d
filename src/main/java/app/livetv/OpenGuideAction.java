/*
 * GuideAction value carrying two booleans. equals and hashCode both depend on the two fields, so
 * two instances with equal flags are interchangeable as keys.
 */
package app.livetv;

public final class OpenGuideAction implements GuideAction {
    public final boolean fromMenu;
	public final boolean placeOnCurrentChannel;

    public OpenGuideAction(boolean fromMenu, boolean placeOnCurrentChannel) {
		this.fromMenu = fromMenu;
		this.placeOnCurrentChannel = placeOnCurrentChannel;
	}

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
			if (other instanceof OpenGuideAction) {
				OpenGuideAction that = (OpenGuideAction) other;
				if (fromMenu == that.fromMenu) {
					if (placeOnCurrentChannel == that.placeOnCurrentChannel) {
						return true;
					}
				}
			}
			return false;
		}
		return true;
	}

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false. Example: fromMenu true and
        // placeOnCurrentChannel false give 1231*31 + 1237 = 39398.
        return Boolean.hashCode(placeOnCurrentChannel) + ((Boolean.hashCode(fromMenu)) * 31);
	}

    @Override
    public final String toString() {
		return "AbrirGuia(desdeMenu=" + fromMenu + ", colocarEnCanalActual=" + placeOnCurrentChannel + ")";
	}
}
