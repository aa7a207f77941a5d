/*
 * Declares the Context preferences DataStore named onboarding_prefs, which UserPreferences builds
 * its flows from.
 */
package app.flow

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.userPrefsDataStore: DataStore<Preferences> by preferencesDataStore(name = "onboarding_prefs")
