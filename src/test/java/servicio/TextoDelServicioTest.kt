/*
 * Writes catalogue counts and sync flags straight into the settings DataStore, then reads the
 * service notice that follows. Before any census there is no notice. An empty census from a
 * successful sync gives the no-content text, and one from a failed sync gives the could-not-load
 * text.
 */
package servicio

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import app.settings2.PreferenceKeys
import app.settings2.UserSettingsRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The service notice follows the catalogue census that each sync stores. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TextoDelServicioTest {
    @Test
    fun anEmptyCensusAfterASyncTellsWhyThereIsNoContent() = runBlocking {
        val settings = UserSettingsRepository(ApplicationProvider.getApplicationContext())
        // Each call rewrites all five keys, so nothing from an earlier census carries over.
        suspend fun censo(canales: Int, fallo: Boolean) = settings.dataStore.edit {
            it[PreferenceKeys.catalogTotalChannels] = canales
            it[PreferenceKeys.catalogTotalMovies] = 0
            it[PreferenceKeys.catalogTotalSeries] = 0
            it[PreferenceKeys.catalogLastSyncFailed] = fallo
            it[PreferenceKeys.catalogSyncDone] = true
        }
        assertEquals(null, textoDelServicioDe(settings).first())
        censo(0, fallo = false)
        assertEquals("Tu línea no tiene contenido asignado", textoDelServicioDe(settings).first())
        censo(0, fallo = true)
        // Zero content with a failed sync turns the notice into NO_SE_PUDO_CARGAR's text, read
        // here through combineSettings.
        assertEquals(ServiceContent.NO_SE_PUDO_CARGAR.texto, settings.combineSettings().first())
        censo(12, fallo = true)
        // With 12 channels the notice is null even though the sync failed: content present
        // outweighs the failure flag.
        assertEquals(null, settings.combineSettings().first())
    }
}
