/*
 * Declares the process-wide preferences DataStore that holds the imported VPN config.
 */
package app.vpn2

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

val Context.encryptionVpnDataStore by preferencesDataStore(
    name = "encryption_vpn_preferences"
)
