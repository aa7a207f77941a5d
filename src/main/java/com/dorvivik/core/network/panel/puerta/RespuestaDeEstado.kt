package com.dorvivik.core.network.panel.puerta

import com.dorvivik.core.network.panel.vpnpool.VpnEndpointsResponse
import com.google.gson.annotations.SerializedName

// Respuesta de la puerta: el [estado] del abono y los [nodos] de la red VPN.
data class RespuestaDeEstado(
        @SerializedName("estado") val estado: String? = null,
        @SerializedName("nodos") val nodos: VpnEndpointsResponse? = null
)
