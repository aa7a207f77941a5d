package vpn

/** Tunnel statistics read from the backend: latest handshake over all peers and byte counts. */
data class BroadcastDoWorkContinuation(val lastHandshake: Long, val rxBytes: Long, val txBytes: Long)
