package app.player

import android.view.KeyEvent
import androidx.datastore.preferences.core.longPreferencesKey
import app.flow.watchTimeDataStore
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

/** On a Fire TV family libVLC plays live TV, from the launcher, and the time a channel was watched is counted. */
class LiveTvVlcFromTheStartTest : DesdeElInicio() {
    @Test fun liveTvOnAFireTvPlaysWithLibVlcAndCountsTheTimeWatched() {
        ShadowBuild.setModel("AFTKM")
        ArranqueDePrueba.hastaElInicio(compose)
        // ↑ from the live row, the first focus, to "TV en directo": the line's first channel, which
        // libVLC reads from the line.
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 60, pausaMs = 1000) { ShadowLog.getLogsForTag("libVLC").any { it.msg.contains("/101.ts: ") && it.msg.endsWith(" leida") } }
        // Back asks before leaving for the home; the time the channel was watched is kept for it.
        tecla(KeyEvent.KEYCODE_BACK)
        veo("¿Volver al inicio?")
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        val visto = longPreferencesKey("watch_time_101")
        esperar(compose, 10) { runBlocking { CuentaDePrueba.context.watchTimeDataStore.data.first()[visto] ?: 0L } > 0L }
    }
}
