/*
 * Brings up a WireGuard tunnel from an imported config. It can force the tunnel down first, then
 * reads the config bytes from a file or content URI and parses either a plain .conf or a ZIP
 * holding exactly one .conf. It rebuilds the interface so only this app's package is routed.
 * Optional overrides replace DNS, MTU and the peer, and fall back to the parsed values when they
 * fail to parse. Before the UP call it publishes endpoint, address and label to CurrentNode. A
 * backend failure is rethrown with counts describing the built config.
 */
package app.vpn2

import android.net.Uri
import android.util.Log
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import com.wireguard.config.InetEndpoint
import com.wireguard.config.InetNetwork
import com.wireguard.config.Interface
import com.wireguard.config.Peer
import com.wireguard.crypto.Key
import app.node.CurrentNode
import tunnel.TunnelMonitor
import vpn.ConfigParser
import vpn.ExtractedConf
import vpn.LoadedParsedInput
import vpn.ParsedWireGuardConfigSummary
import vpn.PeerOverride
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetAddress
import java.util.zip.ZipInputStream

/**
 * All work runs synchronously inside invoke, including blocking file reads and the backend state
 * change.
 */
class TunnelStartTask(
    val reMonte: Boolean,
    val tunnelHolder: TunnelController,
    val request: StoredConfig,
    val overrides: PeerOverride?,
) : Function0<Unit> {

    override fun invoke() {
        // On a remount a DOWN is tried first; its failure is only logged so the UP below still
        // runs.
        if (reMonte) {
            runCatching {
                val manager = tunnelHolder.backendAdapter
                manager.upSinceMillis = 0L
                TunnelMonitor.reset()
                val backend = manager.backend
                backend.setState(manager.tunnel, Tunnel.State.DOWN, null)
            }.exceptionOrNull()?.let { error ->
                Log.w("ETV_VPN", "re-monte: el DOWN falló (" + error.message + "), sigo al UP")
            }
        }

        val appContext = tunnelHolder.backendAdapter
        val configUri = request.importedConfigUri

        // Cleared on every start, not just remounts, so monitoring begins fresh before this UP
        // attempt.
        appContext.upSinceMillis = 0L
        TunnelMonitor.reset()

        val context = appContext.parser.context
        val uri = Uri.parse(configUri)
        // File URIs take the last path segment. Content URIs query the display-name column and
        // fall back to the last segment if the query returns null, the column is missing or the
        // cursor is empty.
        val displayName = if (uri.scheme == "file") {
            uri.lastPathSegment
        } else {
            context.contentResolver.query(uri, arrayOf("_display_name"), null, null, null)?.use { cursor ->
                val columnIndex = cursor.getColumnIndex("_display_name")
                if (columnIndex >= 0 && cursor.moveToFirst()) cursor.getString(columnIndex) else null
            } ?: uri.lastPathSegment
        }
        // This name drives both ZIP detection and parsing.
        val fileName = displayName ?: uri.lastPathSegment ?: "wireguard.conf"

        val bytes = if (uri.scheme == "file") {
            // A file URI without a path throws here.
            File(uri.path!!).readBytes()
        } else {
            val stream = context.contentResolver.openInputStream(uri)
                ?: throw IllegalStateException("No se pudo abrir el archivo de configuración WireGuard.")
            stream.use { it.readBytes() }
        }

        // Firma de cabecera ZIP: "PK\3\4"
        val isZip = (bytes.size >= 4 && bytes[0] == 0x50.toByte() && bytes[1] == 0x4B.toByte() &&
            bytes[2] == 0x03.toByte() && bytes[3] == 0x04.toByte()) ||
            fileName.lowercase().endsWith(".zip")

        // The branch is ZIP if either the magic bytes match or the name ends in .zip; otherwise
        // the bytes are parsed directly as one .conf.
        val loaded = if (!isZip) {
            val parsed = ConfigParser.parseConfig(fileName, bytes)
            // The summary holds the peer count, the interface in wg-quick text and the source
            // name.
            LoadedParsedInput(
                parsed,
                ParsedWireGuardConfigSummary(parsed.peers.size, parsed.`interface`.toWgQuickString(), fileName)
            )
        } else {
            val extractedConfigs = ArrayList<ExtractedConf>()
            ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    if (!entry.isDirectory) {
                        // Only the base name is matched, so .conf files in subfolders of the
                        // archive are accepted too.
                        val entryName = entry.name.substringAfterLast('/')
                        if (entryName.lowercase().endsWith(".conf")) {
                            // readBytes consumes only the current entry's data.
                            extractedConfigs.add(ExtractedConf(entryName, zip.readBytes()))
                        }
                    }
                    zip.closeEntry()
                    entry = zip.nextEntry
                }
            }
            // Zero or several .conf entries both fail here, before the UP call.
            if (extractedConfigs.isEmpty()) {
                throw IllegalArgumentException("El ZIP no contiene ningún archivo .conf.")
            }
            if (extractedConfigs.size > 1) {
                throw IllegalArgumentException("El ZIP contiene varios archivos .conf. Debe haber solo uno.")
            }
            val extracted = extractedConfigs.single()
            val parsed = ConfigParser.parseConfig(extracted.name, extracted.content)
            LoadedParsedInput(
                parsed,
                ParsedWireGuardConfigSummary(parsed.peers.size, parsed.`interface`.toWgQuickString(), extracted.name)
            )
        }
        val loadedConfig = loaded.config

        val packageName = appContext.context.packageName
        val iface = loadedConfig.`interface`
        val ifaceBuilder = Interface.Builder()

        ifaceBuilder.addAddresses(iface.addresses)

        // Override DNS entries are trimmed and resolved. If any one fails, the whole override list
        // is dropped and the .conf DNS is used. A null override or null dns list also uses the
        // .conf DNS, but an empty list adds no DNS servers at all.
        runCatching {
            overrides?.dns?.map { InetAddress.getByName(it.trim()) }
        }.onFailure { error ->
            Log.w(
                "ETV_VPN",
                "DNS del panel no parsea (" + error.message + ") — me quedo con el del .conf"
            )
        }.getOrNull()?.forEach(ifaceBuilder::addDnsServer) ?: ifaceBuilder.addDnsServers(iface.dnsServers)

        // Search domains, key pair and listen port always come from the parsed .conf.
        ifaceBuilder.addDnsSearchDomains(iface.dnsSearchDomains)
        ifaceBuilder.setKeyPair(iface.keyPair)

        if (iface.listenPort.isPresent) {
            ifaceBuilder.setListenPort(iface.listenPort.get())
        }

        // An override MTU wins over the .conf value; with neither, no MTU is set.
        val mtu = overrides?.mtu ?: iface.mtu.orElse(null)
        if (mtu != null) {
            ifaceBuilder.setMtu(mtu)
        }

        // Limits the tunnel to this app's own traffic.
        ifaceBuilder.includeApplication(packageName)

        val configBuilder = Config.Builder().setInterface(ifaceBuilder.build())
        if (overrides == null) {
            configBuilder.addPeers(loadedConfig.peers)
        } else {
            // With overrides, one peer built from them replaces every .conf peer. If endpoint,
            // public key or any allowed IP fails to parse, the whole peer is discarded and the
            // .conf peers are added instead.
            runCatching {
                // Not null in this branch.
                val overrides = overrides!!
                // Only the first .conf peer supplies fallback keepalive and preshared key.
                val basePeer = loadedConfig.peers.firstOrNull()
                val peerBuilder = Peer.Builder()
                    .setEndpoint(InetEndpoint.parse(overrides.endpoint))
                    .setPublicKey(Key.fromBase64(overrides.serverPublicKey))

                overrides.allowedIps.split(',')
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                    .forEach { peerBuilder.addAllowedIp(InetNetwork.parse(it)) }

                (overrides.persistentKeepalive ?: basePeer?.persistentKeepalive?.orElse(null))
                    ?.let { peerBuilder.setPersistentKeepalive(it) }

                // A malformed override key falls back to the first .conf peer's key instead of
                // rejecting the peer.
                val psk = overrides.presharedKey?.let { raw ->
                    runCatching { Key.fromBase64(raw) }.getOrNull()
                } ?: basePeer?.preSharedKey?.orElse(null)
                psk?.let { peerBuilder.setPreSharedKey(it) }

                peerBuilder.build()
            }.onFailure { error ->
                Log.w(
                    "ETV_VPN",
                    "peer del pool invalido (" + error.message + ") — me quedo con el del .conf"
                )
            }.getOrNull()?.let(configBuilder::addPeer)
                ?: configBuilder.addPeers(loadedConfig.peers)
        }

        val config = configBuilder.build()

        // Best effort: errors are swallowed. An endpoint of host h and port 51820 becomes
        // "h:51820", capped at 80 chars; no endpoint sets null.
        runCatching {
            val endpoint = config.peers.firstOrNull()?.endpoint?.orElse(null)
            CurrentNode.endpoint = endpoint?.let { "${it.host}:${it.port}" }
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.take(80)
        }

        runCatching {
            // Publishes the first interface address, or null when there are none.
            CurrentNode.updateAddress(config.`interface`.addresses.firstOrNull()?.toString())
        }

        appContext.context.packageName
        if (overrides != null) {
            Log.i("ETV_VPN", "peer del pool: " + overrides.name + " " + overrides.endpoint)
        }
        // A name of "  " trims to blank and yields a null label; otherwise the label is capped at
        // 24 chars.
        val tunnelLabel = (overrides?.name ?: "conf").trim()
        CurrentNode.peerLabel = tunnelLabel.takeIf { it.isNotEmpty() }?.take(24)

        // Any Throwable from setState is wrapped with a diagnostic summary and kept as the cause.
        try {
            val backend = appContext.backend
            backend.setState(appContext.tunnel, Tunnel.State.UP, config)
        } catch (error: Throwable) {
            val builtIface = config.`interface`

            val msg = error.message?.takeUnless { it.isBlank() } ?: "[sin mensaje]"
            // A failing version lookup falls back to a placeholder, so building the message cannot
            // throw again.
            val backendVersion = runCatching { appContext.backend.version }.getOrNull() ?: "[desconocida]"

            throw IllegalStateException(
                "WG backend failure | cause=${error.javaClass.name} | message=$msg | backendVersion=$backendVersion | package=${tunnelHolder.backendAdapter.context.packageName} | tunnel=SampleTunnel | confMode=raw | perApp=true | scopeMode=includeApplication | peerCount=${config.peers.size} | rawAddresses=${builtIface.addresses.size} | rawDnsServers=${builtIface.dnsServers.size} | rawDnsSearchDomains=${builtIface.dnsSearchDomains.size} | rawHasListenPort=${builtIface.listenPort.isPresent} | rawHasMtu=${builtIface.mtu.isPresent} | peerEndpoints=${config.peers.count { it.endpoint.isPresent }} | peerKeepalive=${config.peers.count { it.persistentKeepalive.isPresent }} | peerPsk=${config.peers.count { it.preSharedKey.isPresent }}",
                error
            )
        }
    }
}
