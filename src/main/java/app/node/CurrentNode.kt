package app.node

/** The VPN node in use: its endpoint ("host:port"), its pool label ("conf" for the .conf peer) and address. */
object CurrentNode {
    @Volatile var endpoint: String? = null
    @Volatile var peerLabel: String? = null
    @Volatile var address: String? = null
        private set

    fun updateAddress(address: String?) {
        this.address = address
    }
}
