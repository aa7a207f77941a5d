package app.livetv

import android.content.Context
import androidx.datastore.preferences.core.edit
import wipers.AccountWiper
import app.vpn.ChannelRegistry

/** Borra las preferencias de la tele en vivo y vacía el registro de canales en memoria. */
class LiveTvPrefsWiper internal constructor(private val context: Context) : AccountWiper {
    override val nombre: String = "live_tv_prefs"

    override suspend fun wipe() {
        context.liveTvPrefs.edit { it.clear() }
        // The in-memory channel registry is emptied too, so none of its entries outlive the
        // cleared preferences.
        ChannelRegistry.entriesByChannel.clear()
    }
}
