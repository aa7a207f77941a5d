/*
 * Declares a Context preferences DataStore named watch_time_prefs; the delegate keeps one instance
 * per process.
 */
package app.flow

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.watchTimeDataStore: DataStore<Preferences> by preferencesDataStore(name = "watch_time_prefs")
