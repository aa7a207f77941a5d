package app.player

import wipers.AccountWiper
import android.content.Context
import androidx.datastore.preferences.core.edit

/**
 * Borra del almacén de preferencias del reproductor ([watchDataStore]) las dos claves
 * de tiempo de visionado.
 */
class PlayerPrefsWiper(val context: Context) : AccountWiper {
    override val nombre = "player_prefs(uso)"
    /**
     * Only these two keys are removed; other entries in watchDataStore stay.
     */
    override suspend fun wipe() {
        context.playerDataStore.edit { prefs -> prefs.remove(WatchTimePreferences.watchTimeTodayKey); prefs.remove(WatchTimePreferences.watchDateKey) }
    }
}
