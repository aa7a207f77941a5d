package app.player

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/** DataStore de Android para las preferencias del reproductor. */
internal val Context.playerDataStore by preferencesDataStore(name = "player_prefs")
