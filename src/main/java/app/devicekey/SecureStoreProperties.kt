/*
 * Declares one preferences DataStore, named etv_secure_store, as a Context extension.
 */
package app.devicekey

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

val Context.etvSecureDataStore by preferencesDataStore(name = "etv_secure_store")
