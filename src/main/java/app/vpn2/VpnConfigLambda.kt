package app.vpn2

import android.net.Uri
import android.util.Log
import com.dorvivik.core.network.panel.devices.DispositivoDesvinculado
import com.wireguard.config.Config
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Lecturas de la configuración WireGuard importada y escucha de los dispositivos
 * desvinculados confirmados.
 */
class VpnConfigLambda(private val tunnel: TunnelController) {
    /**
     * Recoge los dispositivos desvinculados confirmados. Nunca retorna.
     */
    suspend fun collectConfirmedDevices(
        scope: CoroutineScope,
    ) {
        // Each emission is handled by a collector bound to this tunnel and the given scope.
        DispositivoDesvinculado.confirmado.collect(
            ConfirmedDeviceCollector(tunnel, scope)
        )
    }

    /**
     * Clave pública WG del cliente, derivada de la config importada.
     * Null si no hay config importada o si la lectura/parseo falla.
     */
    suspend fun currentClientPublicKey(): String? = try {
        // first() reads one snapshot of the stored preferences, and later changes are not
        // followed.
        val stored = tunnel.preferencesRepository.configFlow.first()
        if (!stored.hasImportedConfig) {
            null
        } else openConfigReader(stored)
            ?.use { Config.parse(it) }
            ?.let { config -> config.`interface`.keyPair.publicKey.toBase64() }
    } catch (e: Throwable) {
        Log.w("VpnConfig", "currentClientPublicKey: no se pudo derivar (" + e.message + ")")
        null
    }

    /**
     * Primera dirección de la interfaz en la config importada, o null.
     */
    suspend fun currentTunnelAddress(): String? = try {
        val stored = tunnel.preferencesRepository.configFlow.first()
        if (!stored.hasImportedConfig) {
            null
        } else openConfigReader(stored)
            ?.use { Config.parse(it) }
            ?.let { config -> config.`interface`.addresses.firstOrNull()?.toString() }
    } catch (e: Throwable) {
        Log.w("VpnConfig", "currentTunnelAddress: no se pudo leer (" + e.message + ")")
        null
    }

    /**
     * Endpoint ("host:puerto") del primer peer de la config importada, o null si
     * no hay config, el peer no tiene endpoint o la lectura falla.
     */
    suspend fun currentEndpoint(): String? = try {
        val stored = tunnel.preferencesRepository.configFlow.first()
        if (!stored.hasImportedConfig) {
            null
        } else {
            openConfigReader(stored)
                ?.use { Config.parse(it) }
                ?.let { config ->
                    config.peers.firstOrNull()?.endpoint?.orElse(null)?.let { endpoint ->
                        "${endpoint.host}:${endpoint.port}"
                    }
                }
        }
    } catch (e: Throwable) {
        // Un fallo de lectura deja el endpoint en null, sin registro.
        null
    }

    /**
     * Abre un reader a la config importada; si su URI no apunta a un archivo
     * existente, usa `vpn_config.conf` de filesDir. null si ninguno existe.
     */
    private fun openConfigReader(
        stored: StoredConfig,
    ): BufferedReader? {
        // Any failure, or a path that is not an existing regular file, falls back to the copy in
        // filesDir.
        val file = runCatching { File(Uri.parse(stored.importedConfigUri).path.orEmpty()) }
            .getOrNull()?.takeIf { it.isFile }
            ?: File(tunnel.context.filesDir, "vpn_config.conf")
                .takeIf { it.isFile } ?: return null
        // The caller owns the reader and must close it. Every caller here wraps it in use.
        return BufferedReader(InputStreamReader(FileInputStream(file)))
    }

}
