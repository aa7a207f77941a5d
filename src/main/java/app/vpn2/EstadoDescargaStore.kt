package app.vpn2

import androidx.datastore.preferences.core.stringPreferencesKey

/** Keys of the imported WireGuard config in [encryptionVpnDataStore]. */
object EstadoDescargaStore {
    val configUriKey = stringPreferencesKey("imported_config_uri")
    val configNameKey = stringPreferencesKey("imported_config_name")
}
