/*
 * Endpoint, keys, allowed addresses and name for one peer, with MTU, DNS, preshared key and
 * keepalive that may be null.
 */
package vpn

data class PeerOverride(
    val endpoint: String,
    val serverPublicKey: String,
    val allowedIps: String,
    val name: String,
    val mtu: Int?,
    val dns: List<String>?,
    val presharedKey: String?,
    val persistentKeepalive: Int?
)
