// Stand-in for WireGuard's com.wireguard.config.Peer (com.wireguard.android:tunnel, not served here):
// a [Peer] section, with only the members the app calls.
package com.wireguard.config;

import com.wireguard.crypto.Key;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

public final class Peer {
    private final Key publicKey;
    private final Set<InetNetwork> allowedIps;
    private final Optional<InetEndpoint> endpoint;
    private final Optional<Integer> persistentKeepalive;
    private final Optional<Key> preSharedKey;

    private Peer(Builder b) {
        publicKey = b.publicKey;
        allowedIps = Collections.unmodifiableSet(new LinkedHashSet<>(b.allowedIps));
        endpoint = Optional.ofNullable(b.endpoint);
        persistentKeepalive = Optional.ofNullable(b.persistentKeepalive);
        preSharedKey = Optional.ofNullable(b.preSharedKey);
    }

    public Key getPublicKey() { return publicKey; }
    public Set<InetNetwork> getAllowedIps() { return allowedIps; }
    public Optional<InetEndpoint> getEndpoint() { return endpoint; }
    public Optional<Integer> getPersistentKeepalive() { return persistentKeepalive; }
    public Optional<Key> getPreSharedKey() { return preSharedKey; }

    public static final class Builder {
        private Key publicKey;
        private final Set<InetNetwork> allowedIps = new LinkedHashSet<>();
        private InetEndpoint endpoint;
        private Integer persistentKeepalive;
        private Key preSharedKey;

        public Builder setPublicKey(Key k) { publicKey = k; return this; }
        public Builder addAllowedIp(InetNetwork n) { allowedIps.add(n); return this; }
        public Builder setEndpoint(InetEndpoint e) { endpoint = e; return this; }
        public Builder setPersistentKeepalive(int s) { persistentKeepalive = s; return this; }
        public Builder setPreSharedKey(Key k) { preSharedKey = k; return this; }

        public Peer build() {
            if (publicKey == null) throw new IllegalArgumentException("Peer has no public key");
            return new Peer(this);
        }
    }
}
