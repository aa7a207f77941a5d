/*
 * Declares the Preferences DataStore for user settings, named user_settings_prefs and reachable
 * from any Context.
 */
package app.settings2

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate hands out one shared instance per process, so every user of this extension reads
 * and writes the same store.
 */
val Context.userSettingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_settings_prefs")
