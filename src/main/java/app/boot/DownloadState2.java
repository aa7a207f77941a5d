/*
 * Immutable value recording whether a download is running, the time of the last data received in
 * milliseconds, and whether the traffic goes through a tunnel. Equality and hashing both cover all
 * three fields.
 */
package app.boot;

public final class DownloadState2 {
    public final boolean downloading;
    public final long lastDataMs;
    public final boolean throughTunnel;

    public DownloadState2(boolean downloading, long lastDataMs, boolean throughTunnel) {
        this.downloading = downloading;
        this.lastDataMs = lastDataMs;
        this.throughTunnel = throughTunnel;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadState2)) {
            return false;
        }
        DownloadState2 downloadState2 = (DownloadState2) obj;
        if (this.downloading != downloadState2.downloading) {
            return false;
        }
        if (this.lastDataMs != downloadState2.lastDataMs) {
            return false;
        }
        return this.throughTunnel == downloadState2.throughTunnel;
    }

    public final int hashCode() {
        // Fields are hashed in the order downloading, lastDataMs, throughTunnel as (h1 * 31 + h2)
        // * 31 + h3. This order matters: with the same values in other fields, swapping the two
        // booleans gives a different hash.
        return Boolean.hashCode(this.throughTunnel) + (Boolean.hashCode(this.downloading) * 31 + Long.hashCode(this.lastDataMs)) * 31;
    }

    public final String toString() {
        return "Descarga(bajando=" + this.downloading + ", ultimoDatoMs=" + this.lastDataMs + ", porElTunel=" + this.throughTunnel + ")";
    }
}
