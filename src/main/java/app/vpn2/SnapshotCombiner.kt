/*
 * Merges the saved config and the runtime snapshot into one ConnectionInfo, choosing a single
 * state by priority: missing config, then error, then missing permission, then the runtime state.
 */
package app.vpn2

import vpn.ConnectionInfo
import vpn.VpnState

internal class SnapshotCombiner(private val owner: TunnelController) :
    suspend (StoredConfig, EncryptionVpnRuntimeSnapshot) -> ConnectionInfo {
    override suspend fun invoke(
        storedConfig: StoredConfig,
        runtimeSnapshot: EncryptionVpnRuntimeSnapshot
    ): ConnectionInfo {
        // Permission counts as granted in every runtime state except PermissionRequired, including
        // Error.
        val permisoConcedido = runtimeSnapshot.connectionState != VpnState.PermissionRequired
        // sistema is a fixed label; the package name comes from the owner's context.
        return ConnectionInfo(
            sistema = "DorviVik",
            paquete = owner.context.packageName,
            configImportada = storedConfig.hasImportedConfig,
            nombreConfig = storedConfig.importedConfigName,
            uriConfig = storedConfig.importedConfigUri,
            permisoConcedido = permisoConcedido,
            state = when {
                // E.g. no imported config and runtime Connected still yields ConfigMissing.
                !storedConfig.hasImportedConfig -> VpnState.ConfigMissing
                runtimeSnapshot.connectionState == VpnState.Error -> VpnState.Error
                !permisoConcedido -> VpnState.PermissionRequired
                // Remaining listed states pass through unchanged; any runtime state not listed
                // here becomes Ready.
                runtimeSnapshot.connectionState == VpnState.Connected -> VpnState.Connected
                runtimeSnapshot.connectionState == VpnState.Connecting -> VpnState.Connecting
                runtimeSnapshot.connectionState == VpnState.Disconnecting -> VpnState.Disconnecting
                runtimeSnapshot.connectionState == VpnState.Disconnected -> VpnState.Disconnected
                else -> VpnState.Ready
            },
            vpnPropia = runtimeSnapshot.isOwnedTunnelActive,
            error = runtimeSnapshot.lastError,
            serverUnreachable = runtimeSnapshot.serverUnreachable,
            saludoRealRecibido = runtimeSnapshot.hasRealHandshake
        )
    }
}
