// Stand-in for WireGuard's com.wireguard.android.backend.Tunnel (com.wireguard.android:tunnel, not served here).
package com.wireguard.android.backend;

public interface Tunnel {
    enum State { DOWN, TOGGLE, UP }

    String getName();

    void onStateChange(State newState);
}
