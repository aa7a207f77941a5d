/*
 * Maps the encryption VPN DataStore to StoredConfig values; read I/O errors fall back to empty
 * preferences.
 */
package app.vpn2

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class ConfigRepository(val context: Context) {

    val configFlow: Flow<StoredConfig> = context.encryptionVpnDataStore.data
        .catch(ReadErrorHandler())
        .map { preferences ->
            val uri = preferences[EstadoDescargaStore.configUriKey].orEmpty()
            val name = preferences[EstadoDescargaStore.configNameKey].orEmpty()
            // A blank or missing URI counts as no imported config, whatever name is stored.
            StoredConfig(uri.isNotBlank(), uri, name)
        }
}
