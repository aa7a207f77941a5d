// Stand-in for WireGuard's com.wireguard.config.InetNetwork (com.wireguard.android:tunnel, not served here):
// an address with its prefix length ("10.0.0.2/32").
package com.wireguard.config;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class InetNetwork {
    private final InetAddress address;
    private final int mask;

    private InetNetwork(InetAddress address, int mask) {
        this.address = address;
        this.mask = mask;
    }

    /**
     * Failures throw an unchecked IllegalArgumentException, where the library's parse throws its
     * checked ParseException.
     */
    public static InetNetwork parse(String network) {
        String s = network.trim();
        int slash = s.indexOf('/');
        String host = slash < 0 ? s : s.substring(0, slash);
        if (!host.matches("[0-9a-fA-F.:]+")) throw new IllegalArgumentException("Not a numeric address: " + network);
        InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
        int max = address.getAddress().length * 8;
        int mask = slash < 0 ? max : Integer.parseInt(s.substring(slash + 1));
        if (mask < 0 || mask > max) throw new IllegalArgumentException("Bad prefix length: " + network);
        return new InetNetwork(address, mask);
    }

    /**
     * Package-private here, while the library offers a public getAddress() and a getMask(), which
     * this class lacks.
     */
    InetAddress address() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InetNetwork && address.equals(((InetNetwork) o).address) && mask == ((InetNetwork) o).mask;
    }

    @Override
    public int hashCode() {
        return address.hashCode() ^ mask;
    }

    @Override
    public String toString() {
        return address.getHostAddress() + "/" + mask;
    }
}
