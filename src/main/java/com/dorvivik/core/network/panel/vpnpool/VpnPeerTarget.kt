package com.dorvivik.core.network.panel.vpnpool

/**
 * Плоские поля предпочитаемого peer.
 *
 * Опциональные `addressCidr`/`presharedKey`/`mtu`/`dns`/`persistentKeepalive` могут отсутствовать.
 */
data class VpnPeerTarget(
    val vpnServerId: Int,
    val name: String,
    val endpoint: String,
    val serverPublicKey: String,
    val allowedIps: String,
    val addressCidr: String? = null,
    val presharedKey: String? = null,
    val mtu: Int? = null,
    val dns: List<String>? = null,
    val persistentKeepalive: Int? = null
)
