// Stand-in for WireGuard's com.wireguard.config.Config (com.wireguard.android:tunnel, not served here):
// parses a wg-quick file ([Interface] and [Peer] sections), with only the members the app calls.
package com.wireguard.config;

import com.wireguard.crypto.Key;
import com.wireguard.crypto.KeyPair;
import java.io.BufferedReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class Config {
    private final Interface iface;
    private final List<Peer> peers;

    private Config(Interface iface, List<Peer> peers) {
        this.iface = iface;
        this.peers = Collections.unmodifiableList(new ArrayList<>(peers));
    }

    public Interface getInterface() { return iface; }
    public List<Peer> getPeers() { return peers; }

    public static Config parse(BufferedReader reader) throws IOException, BadConfigException {
        Builder config = new Builder();
        Interface.Builder iface = null;
        Peer.Builder peer = null;
        String line;
        int lineNo = 0;
        while ((line = reader.readLine()) != null) {
            lineNo++;
            int hash = line.indexOf('#');
            String s = (hash >= 0 ? line.substring(0, hash) : line).trim();
            if (s.isEmpty()) continue;
            try {
                if (s.equalsIgnoreCase("[Interface]")) {
                    if (iface != null) throw new IllegalArgumentException("second [Interface]");
                    iface = new Interface.Builder();
                    if (peer != null) { config.addPeer(peer.build()); peer = null; }
                } else if (s.equalsIgnoreCase("[Peer]")) {
                    if (peer != null) config.addPeer(peer.build());
                    peer = new Peer.Builder();
                } else {
                    int eq = s.indexOf('=');
                    if (eq <= 0) throw new IllegalArgumentException("not a key = value line");
                    String key = s.substring(0, eq).trim().toLowerCase();
                    String value = s.substring(eq + 1).trim();
                    if (peer != null) parsePeerLine(peer, key, value);
                    else if (iface != null) parseInterfaceLine(iface, key, value);
                    else throw new IllegalArgumentException("line outside a section");
                }
            } catch (RuntimeException e) {
                // Errors carry only a "line N: ..." message here, whereas the library's
                // BadConfigException names a section, a location and a reason.
                throw new BadConfigException("line " + lineNo + ": " + e.getMessage(), e);
            }
        }
        if (iface == null) throw new BadConfigException("missing [Interface]", null);
        try {
            if (peer != null) config.addPeer(peer.build());
            return config.setInterface(iface.build()).build();
        } catch (RuntimeException e) {
            throw new BadConfigException(e.getMessage(), e);
        }
    }

    private static void parseInterfaceLine(Interface.Builder b, String key, String value) {
        switch (key) {
            case "address": for (String a : list(value)) b.addAddress(InetNetwork.parse(a)); break;
            case "dns":
                for (String d : list(value)) {
                    if (d.matches("[0-9a-fA-F.:]+")) b.addDnsServer(InetNetwork.parse(d).address());
                    else b.addDnsSearchDomain(d);
                }
                break;
            case "listenport": b.setListenPort(Integer.parseInt(value)); break;
            case "mtu": b.setMtu(Integer.parseInt(value)); break;
            case "privatekey": b.setKeyPair(new KeyPair(Key.fromBase64(value))); break;
            case "includedapplications": for (String p : list(value)) b.includeApplication(p); break;
            // There is no ExcludedApplications case, so a file with that key fails here, while the
            // library accepts it.
            default: throw new IllegalArgumentException("unknown interface key " + key);
        }
    }

    private static void parsePeerLine(Peer.Builder b, String key, String value) {
        switch (key) {
            case "publickey": b.setPublicKey(Key.fromBase64(value)); break;
            case "presharedkey": b.setPreSharedKey(Key.fromBase64(value)); break;
            case "allowedips": for (String a : list(value)) b.addAllowedIp(InetNetwork.parse(a)); break;
            case "endpoint": b.setEndpoint(InetEndpoint.parse(value)); break;
            case "persistentkeepalive": b.setPersistentKeepalive(Integer.parseInt(value)); break;
            default: throw new IllegalArgumentException("unknown peer key " + key);
        }
    }

    private static List<String> list(String value) {
        List<String> out = new ArrayList<>();
        for (String p : value.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    public static final class Builder {
        private Interface iface;
        private final List<Peer> peers = new ArrayList<>();

        public Builder setInterface(Interface i) { iface = i; return this; }
        public Builder addPeer(Peer p) { peers.add(p); return this; }
        public Builder addPeers(Collection<Peer> p) { peers.addAll(p); return this; }

        public Config build() {
            if (iface == null) throw new IllegalArgumentException("Config has no interface");
            return new Config(iface, peers);
        }
    }
}
