package com.dorvivik.feature.catalog

import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.core.network.cache.ContinueListDao
import com.dorvivik.core.network.cache.WatchHistoryDao
import com.dorvivik.core.network.cache.WatchHistoryEntity
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import org.junit.Test

/**
 * A series' detail from the launcher, after its first episode was watched and the second half: the marks (watched,
 * what is left, the season added since), the continue-watching toggle, and playing the episode from the line.
 */
class SeriesDetailFromStartTest : DesdeElInicio() {
    private val grafo get() = (CuentaDePrueba.context as HiltApplication).generatedComponent() as HiltAppComponent

    @Test fun theDetailMarksTheEpisodesTogglesContinueWatchingAndPlaysTheNextOne() {
        // Watched in May 2024, before the line added the second season.
        runBlocking {
            (grafo.watchHistoryDao.get() as WatchHistoryDao).run {
                upsert(WatchHistoryEntity(5001, "series", 50011, 1, 1, "La llegada", 2_700_000, 2_700_000, true, 1_715_400_000_000))
                upsert(WatchHistoryEntity(5001, "series", 50012, 1, 2, "Mar de fondo", 1_200_000, 2_760_000, false, 1_715_500_000_000))
            }
        }
        ArranqueDePrueba.hastaElInicio(compose)
        // Home -> «Series» -> down into the rows, OK on the one series: its detail.
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Seguir viendo")
        // Its cover there carries the strip of a series with chapters added since it was watched.
        veo("NUEVOS CAPÍTULOS")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        // The first episode watched, the second with what is left of it, and the button that goes on with it.
        veo("Continuar · T1 E2")
        veo("VISTO")
        veo("Quedan 26 min")
        // Beside the season tabs, how many episodes the chosen season has.
        veo("2 EPISODIOS")
        // Focus starts on that episode; up past the season tabs to «Continuar», right to «Ver después», OK: the
        // half-watched series leaves «Seguir viendo».
        val lista = grafo.continueListDao.get() as ContinueListDao
        tecla(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 10) { runBlocking { lista.get("5001", "series") }?.state == "hidden" }
        // The second season's episodes, added since, are new.
        pulsar(compose, "Temporada 2")
        veo("NUEVO")
        // Left to «Continuar», OK: the player asks the line for the second episode.
        tecla(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 30) { CuentaDePrueba.linea.requests.any { it.startsWith("GET /series/prueba/clave-prueba/50012.") } }
    }
}
