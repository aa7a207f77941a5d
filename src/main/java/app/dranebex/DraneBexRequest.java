/*
 * Holds an image URL with a target width and height in pixels, and treats two requests as equal
 * only when all three fields match, so they can serve as keys in hashed collections.
 */
package app.dranebex;

public final class DraneBexRequest {
    public final String url;
    public final int widthPx;
    public final int heightPx;

    public DraneBexRequest(String url, int widthPx, int heightPx) {
        this.url = url;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    @Override
    public final boolean equals(Object o) {
        // url must be non-null, because both equals and hashCode call methods on it.
        if (this != o) {
            if (o instanceof DraneBexRequest) {
                DraneBexRequest other = (DraneBexRequest) o;
                if (this.url.equals(other.url)
                        && this.widthPx == other.widthPx
                        && this.heightPx == other.heightPx) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The fields fold as (url hash × 31 + width) × 31 + height. With a url hash of 1, width 2
        // and height 3, this gives 31, then 33 × 31 = 1023, then 1026.
        int hash = this.url.hashCode() * 31;
        int widthHash = (hash + Integer.hashCode(this.widthPx)) * 31;
        return Integer.hashCode(this.heightPx) + widthHash;
    }

    @Override
    public final String toString() {
        return "ImagenAPrecargar(url=" + this.url + ", anchoPx=" + this.widthPx + ", altoPx=" + this.heightPx + ")";
    }
}
