package app.devicekey

/** The device key of this installation, loaded once and cached until [clearDeviceKey]. */
interface DeviceIdentity {
    suspend fun getDeviceKey(): String?
    suspend fun loadDeviceKey()
    suspend fun clearDeviceKey()
}
