// Stand-in for WireGuard's com.wireguard.android.backend.GoBackend (com.wireguard.android:tunnel, not served
// here). The real one drives a device (a VpnService and the kernel's tun interface), which is not rebuilt:
// this plain stand-in keeps the tunnel's state and config, reports the tunnel UP with a fresh handshake once
// it is set up (renewed every 120 s, as WireGuard rekeys) and DOWN once it is set down. No packet moves.
// A test control: with the setting -Dwireguard.peers.mute=true its peers never answer (no handshake).
package com.wireguard.android.backend;

import android.content.Context;
import com.wireguard.config.Config;
import com.wireguard.config.Peer;
import java.util.HashMap;
import java.util.Map;

public final class GoBackend {
    private static final long REKEY_MS = 120_000L;
    private static final Map<String, Config> up = new HashMap<>();
    private static final Map<String, Long> upAt = new HashMap<>();

    public GoBackend(Context context) {
    }

    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        if (state == Tunnel.State.TOGGLE) state = up.containsKey(tunnel.getName()) ? Tunnel.State.DOWN : Tunnel.State.UP;
        if (state == Tunnel.State.UP) {
            if (config == null) config = up.get(tunnel.getName());
            if (config == null) throw new BackendException(BackendException.Reason.TUNNEL_MISSING_CONFIG);
            up.put(tunnel.getName(), config);
            upAt.put(tunnel.getName(), System.currentTimeMillis());
        } else {
            up.remove(tunnel.getName());
            upAt.remove(tunnel.getName());
        }
        tunnel.onStateChange(state);
        return state;
    }

    public synchronized Tunnel.State getState(Tunnel tunnel) {
        return up.containsKey(tunnel.getName()) ? Tunnel.State.UP : Tunnel.State.DOWN;
    }

    public synchronized Statistics getStatistics(Tunnel tunnel) {
        Statistics stats = new Statistics();
        Config config = up.get(tunnel.getName());
        if (config == null) return stats;
        long since = upAt.get(tunnel.getName());
        long handshake = Boolean.getBoolean("wireguard.peers.mute") ? 0L
            : since + (System.currentTimeMillis() - since) / REKEY_MS * REKEY_MS;
        for (Peer peer : config.getPeers()) stats.add(peer.getPublicKey(), 0, 0, handshake);
        return stats;
    }

    public String getVersion() {
        return "stand-in";
    }
}
