package app.player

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
import org.robolectric.shadows.ShadowStatFs

/** The end of a season's last episode from the launcher: the next season's first one's card counts down and the player goes on with it. */
class NextEpisodeFromStartTest : DesdeElInicio() {
    private val grafo get() = (CuentaDePrueba.context as HiltApplication).generatedComponent() as HiltAppComponent

    private fun pide(id: Int) = CuentaDePrueba.linea.requests.any { it.startsWith("GET /series/prueba/clave-prueba/$id.") }

    @Test fun theLastSecondsOfAnEpisodeCountDownToTheNextOne() {
        ShadowStatFs.registerStats(CuentaDePrueba.context.cacheDir, 1_000_000, 1_000_000, 1_000_000)
        // The first season's last episode (its stream: ten minutes of .mp4) left 25 s before the stream's end.
        runBlocking {
            (grafo.watchHistoryDao.get() as WatchHistoryDao)
                .upsert(WatchHistoryEntity(5001, "series", 50012, 1, 2, "Mar de fondo", 575_000, 2_760_000, false, 1_715_400_000_000))
        }
        ArranqueDePrueba.hastaElInicio(compose)
        // «Series», the series' detail, up to «Continuar», OK: the episode goes on where it was left, in its credits.
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Seguir viendo")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Continuar · T1 E2")
        tecla(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 30, pausaMs = 1000) { pide(50012) }
        // The next season's first episode's card counts down from 15, then the player asks the line for that episode.
        esperar(compose, 30, pausaMs = 1000) { hay(compose, "SIGUIENTE · T2 · E1") && hay(compose, "Ver ahora · 1") }
        esperar(compose, 30, pausaMs = 1000) { pide(50021) }
        // OK shows the bar: the episode playing is the second season's first.
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 10, pausaMs = 1000) { hay(compose, "SERIE · T2 · E1") }
    }
}
