// Stand-in for WireGuard's com.wireguard.config.InetEndpoint (com.wireguard.android:tunnel, not served here):
// "host:port" or "[v6]:port", unresolved.
package com.wireguard.config;

public final class InetEndpoint {
    private final String host;
    private final int port;

    private InetEndpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * A bad endpoint throws an unchecked IllegalArgumentException, where the library's parse
     * throws its checked ParseException.
     */
    public static InetEndpoint parse(String endpoint) {
        String s = endpoint.trim();
        int colon = s.lastIndexOf(':');
        if (colon <= 0 || colon == s.length() - 1) throw new IllegalArgumentException("Endpoint without port: " + endpoint);
        String host = s.substring(0, colon);
        if (host.startsWith("[") && host.endsWith("]")) host = host.substring(1, host.length() - 1);
        int port = Integer.parseInt(s.substring(colon + 1));
        if (port < 1 || port > 65535 || host.isEmpty()) throw new IllegalArgumentException("Bad endpoint: " + endpoint);
        return new InetEndpoint(host, port);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return (host.contains(":") ? "[" + host + "]" : host) + ":" + port;
    }
}
