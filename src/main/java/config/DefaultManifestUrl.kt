package config

import com.dorvivik.core.network.update.ListaDeActualizaciones

/**
 * The update manifest that release builds read: on the update server (its host is the setting
 * `update.host`, see tunnel.HostNormalizer); the setting `update.manifest.url` points it elsewhere.
 */
object DefaultManifestUrl {
    val URL: String
        get() = System.getProperty("update.manifest.url")
            ?: "https://${ListaDeActualizaciones.produccion().host}/manifest.json"
}
