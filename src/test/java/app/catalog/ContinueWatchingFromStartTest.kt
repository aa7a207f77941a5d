package app.catalog

import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.core.network.cache.WatchHistoryDao
import com.dorvivik.core.network.cache.WatchHistoryEntity
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** The films catalogue from the launcher after a film was half watched: it opens with a «Seguir viendo» row. */
class ContinueWatchingFromStartTest : DesdeElInicio() {
    @Test fun aHalfWatchedFilmIsInTheContinueWatchingRow() {
        // The watch history as the player leaves it: «La noche del cometa» stopped at 30 of its 85 minutes.
        val historial = ((CuentaDePrueba.context as HiltApplication).generatedComponent() as HiltAppComponent).watchHistoryDao.get()
        runBlocking { (historial as WatchHistoryDao).upsert(WatchHistoryEntity(1003, "vod", title = "La noche del cometa", positionMs = 1_800_000, durationMs = 5_100_000)) }
        ArranqueDePrueba.hastaElInicio(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { hay(compose, "Seguir viendo") }
    }
}
