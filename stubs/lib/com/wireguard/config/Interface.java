// Stand-in for WireGuard's com.wireguard.config.Interface (com.wireguard.android:tunnel, not served here):
// the [Interface] section of a wg-quick file, with only the members the app calls.
package com.wireguard.config;

import com.wireguard.crypto.KeyPair;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

public final class Interface {
    private final Set<InetNetwork> addresses;
    private final Set<InetAddress> dnsServers;
    private final Set<String> dnsSearchDomains;
    /**
     * There is no excluded-applications set, so toWgQuickString never writes the
     * ExcludedApplications line that the library's version can.
     */
    private final Set<String> includedApplications;
    private final KeyPair keyPair;
    private final Optional<Integer> listenPort;
    private final Optional<Integer> mtu;

    private Interface(Builder b) {
        addresses = Collections.unmodifiableSet(new LinkedHashSet<>(b.addresses));
        dnsServers = Collections.unmodifiableSet(new LinkedHashSet<>(b.dnsServers));
        dnsSearchDomains = Collections.unmodifiableSet(new LinkedHashSet<>(b.dnsSearchDomains));
        includedApplications = Collections.unmodifiableSet(new LinkedHashSet<>(b.includedApplications));
        keyPair = b.keyPair;
        listenPort = Optional.ofNullable(b.listenPort);
        mtu = Optional.ofNullable(b.mtu);
    }

    public Set<InetNetwork> getAddresses() { return addresses; }
    public Set<InetAddress> getDnsServers() { return dnsServers; }
    public Set<String> getDnsSearchDomains() { return dnsSearchDomains; }
    public Set<String> getIncludedApplications() { return includedApplications; }
    public KeyPair getKeyPair() { return keyPair; }
    public Optional<Integer> getListenPort() { return listenPort; }
    public Optional<Integer> getMtu() { return mtu; }

    /** The section's lines in wg-quick form, without its header. */
    public String toWgQuickString() {
        StringBuilder sb = new StringBuilder();
        if (!addresses.isEmpty()) sb.append("Address = ").append(join(addresses)).append('\n');
        if (!dnsServers.isEmpty() || !dnsSearchDomains.isEmpty()) {
            Set<String> dns = new LinkedHashSet<>();
            for (InetAddress a : dnsServers) dns.add(a.getHostAddress());
            dns.addAll(dnsSearchDomains);
            sb.append("DNS = ").append(join(dns)).append('\n');
        }
        if (!includedApplications.isEmpty()) sb.append("IncludedApplications = ").append(join(includedApplications)).append('\n');
        listenPort.ifPresent(p -> sb.append("ListenPort = ").append(p).append('\n'));
        mtu.ifPresent(m -> sb.append("MTU = ").append(m).append('\n'));
        sb.append("PrivateKey = ").append(keyPair.getPrivateKey().toBase64()).append('\n');
        return sb.toString();
    }

    static String join(Collection<?> items) {
        StringBuilder sb = new StringBuilder();
        for (Object o : items) sb.append(sb.length() == 0 ? "" : ", ").append(o);
        return sb.toString();
    }

    public static final class Builder {
        private final Set<InetNetwork> addresses = new LinkedHashSet<>();
        private final Set<InetAddress> dnsServers = new LinkedHashSet<>();
        private final Set<String> dnsSearchDomains = new LinkedHashSet<>();
        private final Set<String> includedApplications = new LinkedHashSet<>();
        private KeyPair keyPair;
        private Integer listenPort;
        private Integer mtu;

        public Builder addAddress(InetNetwork a) { addresses.add(a); return this; }
        public Builder addAddresses(Collection<InetNetwork> a) { addresses.addAll(a); return this; }
        public Builder addDnsServer(InetAddress a) { dnsServers.add(a); return this; }
        public Builder addDnsServers(Collection<? extends InetAddress> a) { dnsServers.addAll(a); return this; }
        public Builder addDnsSearchDomain(String d) { dnsSearchDomains.add(d); return this; }
        public Builder addDnsSearchDomains(Collection<String> d) { dnsSearchDomains.addAll(d); return this; }
        public Builder includeApplication(String packageName) { includedApplications.add(packageName); return this; }
        public Builder setKeyPair(KeyPair k) { keyPair = k; return this; }
        public Builder setListenPort(int p) { listenPort = p; return this; }
        public Builder setMtu(int m) { mtu = m; return this; }

        public Interface build() {
            // The library's build throws its checked BadConfigException for a missing key; this
            // one throws IllegalArgumentException, which Config.parse wraps.
            if (keyPair == null) throw new IllegalArgumentException("Interface has no private key");
            return new Interface(this);
        }
    }
}
