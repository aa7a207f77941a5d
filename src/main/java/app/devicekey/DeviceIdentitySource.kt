package app.devicekey

/** Where a device key comes from when none is stored yet. */
interface DeviceIdentitySource {
    suspend fun fetchVpnStatus(): String?
}
