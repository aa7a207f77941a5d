// Stand-in for WireGuard's com.wireguard.android.backend.BackendException (com.wireguard.android:tunnel, not served here).
package com.wireguard.android.backend;

public final class BackendException extends Exception {
    /**
     * Holds a single reason; the library's enum lists others as well, such as VPN_NOT_AUTHORIZED.
     */
    public enum Reason { TUNNEL_MISSING_CONFIG }

    private final Reason reason;
    private final Object[] format;

    public BackendException(Reason reason, Object... format) {
        this.reason = reason;
        this.format = format;
    }

    public Reason getReason() { return reason; }

    public Object[] getFormat() { return format; }
}
