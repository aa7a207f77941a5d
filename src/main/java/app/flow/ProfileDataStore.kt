/*
 * Declares the Context preferences DataStore named active_profile_prefs, which ParentalPinStore
 * reads and edits.
 */
package app.flow

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.profileDataStore: DataStore<Preferences> by preferencesDataStore(name = "active_profile_prefs")
