package com.dorvivik.core.network.panel.vpnpool

import com.google.gson.annotations.SerializedName

/**
 * Ответ пула: `clientIp`, `publicKey`, `endpoints`, `refreshAfterSeconds`; опционально
 * `addressCidr`, `presharedKey`, `mtu`, `dns`, `persistentKeepalive`. Всё лишнее в ответе — игнорируем.
 */
data class VpnEndpointsResponse(
    @SerializedName("clientIp") val clientIp: String?,
    @SerializedName("addressCidr") val addressCidr: String? = null,
    @SerializedName("presharedKey") val presharedKey: String? = null,
    @SerializedName("mtu") val mtu: Int? = null,
    @SerializedName("dns") val dns: List<String>? = null,
    @SerializedName("persistentKeepalive") val persistentKeepalive: Int? = null,
    @SerializedName("publicKey") val publicKey: String?,
    @SerializedName("endpoints") val endpoints: List<VpnEndpointDto>?,
    @SerializedName("refreshAfterSeconds") val refreshAfterSeconds: Int?
)
