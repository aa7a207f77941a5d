package vpn

import kotlinx.coroutines.flow.Flow

/** The app's WireGuard tunnel: connect, disconnect, config and state. */
interface VpnRepository {
    val state: Flow<VpnState>
    val status: Flow<ConnectionInfo>
    suspend fun connectTunnel(origen: String, reintento: Boolean = false)
    suspend fun disconnect()
    suspend fun refreshState()
    suspend fun clearConfig()
    suspend fun saveConfig(name: String, config: String)
    suspend fun validateAndSaveConf(text: String): Boolean
    suspend fun currentClientPublicKey(): String?
}
