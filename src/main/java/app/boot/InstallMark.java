package app.boot;

/**
 * Pairs an install time with an end time; both fields drive equals and hashCode.
 */
public final class InstallMark {
    public final long installedAtMs;
    public final long untilMs;

    public InstallMark(long installedAtMs, long untilMs) {
        this.installedAtMs = installedAtMs;
        this.untilMs = untilMs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InstallMark)) {
            return false;
        }
        InstallMark installMark = (InstallMark) obj;
        if (this.installedAtMs != installMark.installedAtMs) {
            return false;
        }
        return this.untilMs == installMark.untilMs;
    }

    public final int hashCode() {
        return Long.hashCode(this.untilMs) + (Long.hashCode(this.installedAtMs) * 31);
    }

    public final String toString() {
        return "Marca(instalacion=" + this.installedAtMs + ", hastaMs=" + this.untilMs + ")";
    }
}
