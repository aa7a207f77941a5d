package app.vpn2

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector
import java.io.IOException

/** Ante un error de lectura de E/S emite preferencias vacías; otros errores se relanzan. */
internal class ReadErrorHandler : suspend (FlowCollector<Preferences>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Preferences>, throwable: Throwable) {
        // An I/O failure reading the store becomes "no config" instead of ending the flow.
        if (throwable is IOException) {
            collector.emit(emptyPreferences())
        } else throw throwable
    }
}
