/*
 * Value holder for a side menu entry: id, label, icon and subtitle. equals, hashCode and toString
 * cover those fields plus a destructive flag that is always false.
 */
package app.ui4;

public final class SideMenuItem {
    public final String itemId;
    public final String label;
    public final androidx.compose.ui.graphics.vector.ImageVector icon;
    public final String subtitle;

    public SideMenuItem(String id, String label, androidx.compose.ui.graphics.vector.ImageVector icon, String subtitle) {
        this.itemId = id;
        this.label = label;
        this.icon = icon;
        this.subtitle = subtitle;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SideMenuItem)) return false;
        SideMenuItem that = (SideMenuItem) other;
        // Each field of this instance is dereferenced directly, so none may be null when equals is
        // called.
        return itemId.equals(that.itemId)
                && label.equals(that.label)
                && icon.equals(that.icon)
                && subtitle.equals(that.subtitle);
    }

    @Override
    public final int hashCode() {
        // Folds with multiplier 31 in the order id, label, icon, destructive, subtitle. Items that
        // are equal produce equal hashes, because every varying field in the hash is also compared
        // in equals.
        int result = itemId.hashCode();
        result = 31 * result + label.hashCode();
        result = 31 * result + icon.hashCode();
        // destructive is always false
        result = 31 * result + Boolean.hashCode(false);
        result = 31 * result + subtitle.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        // Prints the constant destructive=false between icon and subtitle.
        return "SideMenuItem(id=" + itemId + ", label=" + label + ", icon=" + icon
                + ", destructive=false, subtitle=" + subtitle + ")";
    }
}
