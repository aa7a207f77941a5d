package app.livetv

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/** The live TV preferences: the recently watched channels. */
val Context.liveTvPrefs: DataStore<Preferences> by preferencesDataStore(name = "live_tv_prefs")

/** Keys of the live TV preferences. */
object LiveTvHistoryKeys {
    /** The recently watched channel ids, comma separated, newest first. */
    val HISTORIAL_CATEGORIAS = stringPreferencesKey("historial")
}
