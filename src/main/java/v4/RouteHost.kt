package v4

/**
 * The address of the VPN node's meter inside the tunnel, as the diagnostics probes read it; null while it is not
 * known (the probes then use their default node address).
 */
@Volatile
var routeHost: String? = null
