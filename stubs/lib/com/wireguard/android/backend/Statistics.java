// Stand-in for WireGuard's com.wireguard.android.backend.Statistics (com.wireguard.android:tunnel, not served here).
package com.wireguard.android.backend;

import com.wireguard.crypto.Key;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Statistics {
    public static final class PeerStats {
        private final long rxBytes, txBytes, latestHandshakeEpochMillis;

        PeerStats(long rxBytes, long txBytes, long latestHandshakeEpochMillis) {
            this.rxBytes = rxBytes;
            this.txBytes = txBytes;
            this.latestHandshakeEpochMillis = latestHandshakeEpochMillis;
        }

        public long rxBytes() { return rxBytes; }
        public long txBytes() { return txBytes; }
        public long latestHandshakeEpochMillis() { return latestHandshakeEpochMillis; }
    }

    private final Map<Key, PeerStats> stats = new LinkedHashMap<>();

    void add(Key key, long rx, long tx, long latestHandshake) {
        stats.put(key, new PeerStats(rx, tx, latestHandshake));
    }

    public Key[] peers() { return stats.keySet().toArray(new Key[0]); }

    public PeerStats peer(Key peer) { return stats.get(peer); }

    public long totalRx() {
        long n = 0;
        for (PeerStats s : stats.values()) n += s.rxBytes;
        return n;
    }

    public long totalTx() {
        long n = 0;
        for (PeerStats s : stats.values()) n += s.txBytes;
        return n;
    }
}
