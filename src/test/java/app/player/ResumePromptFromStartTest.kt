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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowStatFs

/** A half-watched film held OK on in the films catalogue: the player asks where to go on, and Back goes on from there. */
class ResumePromptFromStartTest : DesdeElInicio() {
    @Test fun backOnTheResumePromptGoesOnFromTheSavedPoint() {
        ShadowStatFs.registerStats(CuentaDePrueba.context.cacheDir, 1_000_000, 1_000_000, 1_000_000)
        // The three films left at 5 minutes (the line's stream lasts ten).
        val historial = ((CuentaDePrueba.context as HiltApplication).generatedComponent() as HiltAppComponent).watchHistoryDao.get() as WatchHistoryDao
        runBlocking { listOf(1001, 1002, 1003).forEach { historial.upsert(WatchHistoryEntity(it, "vod", positionMs = 300_000, durationMs = 600_000)) } }
        ArranqueDePrueba.hastaElInicio(compose)
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Seguir viendo")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN)
        // The clock goes on by hand from here: while the prompt waits, the player's loading frames would carry it on.
        compose.mainClock.autoAdvance = false
        // OK held on the focused film: the player, which asks where to go on.
        val actividad = ArranqueDePrueba.actividad!!.get()
        compose.runOnUiThread { actividad.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)) }
        Thread.sleep(800)
        compose.mainClock.advanceTimeBy(1000)
        compose.runOnUiThread { actividad.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)) }
        veo("CONTINUAR VIENDO")
        // Back closes the prompt (no exit dialog): the film plays on from 5:00.
        tecla(KeyEvent.KEYCODE_BACK)
        esperar(compose, 30) { !hay(compose, "CONTINUAR VIENDO") && CuentaDePrueba.linea.requests.any { it.startsWith("GET /movie/") } }
        assertTrue(!hay(compose, "¿Dejar la película?"))
        // OK shows the control bar (again while the film still loads); one OK more pauses it, and the pause panel shows the position.
        esperar(compose, 30) { (posicion(compose) != null || hay(compose, "EN PAUSA")).also { if (!it) tecla(KeyEvent.KEYCODE_DPAD_CENTER) } }
        val enPausa = ArranqueDePrueba.textos(compose).firstNotNullOfOrNull { Regex("(\\d+):(\\d\\d)").matchEntire(it) }
            ?.destructured?.let { (m, s) -> m.toInt() * 60 + s.toInt() }
        assertTrue((posicion(compose) ?: enPausa!!) >= 300)
    }
}
