package app.schedule

import android.view.KeyEvent
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.google.gson.JsonParser
import java.time.LocalDateTime
import org.junit.Test

/** The home's widgets from the launcher: the header's date, clock and expiry label, and the panel's notices with their detail. */
class HomeWidgetsFromTheStartTest : DesdeElInicio() {
    @Test fun theHeaderShowsDateClockAndExpiryAndANoticeOfThePanelOpensItsDetail() {
        ArranqueDePrueba.hastaElInicio(compose, ajustes = {
            add("expiry", JsonParser.parseString("""{"mode":"date","at":"2030-01-31T12:00:00Z"}"""))
        })
        // The header: the day and the clock, and the account's expiry label.
        val hoy = DateFormats.formatDateTime(LocalDateTime.now()).substringBefore(" ·")
        esperar(compose, 5) { hay(compose, hoy) && hay(compose, "EXPIRA 31 ENE") }
        // The broadcast check that MainActivity schedules brings the panel's notices: the home's strip shows the one in force.
        val trabajo = WorkManager.getInstance(CuentaDePrueba.context)
        val id = trabajo.getWorkInfosForUniqueWork("broadcast_check_now").get().first { !it.state.isFinished }.id
        WorkManagerTestInitHelper.getTestDriver(CuentaDePrueba.context)!!.run { setAllConstraintsMet(id); setInitialDelayMet(id) }
        esperar(compose, 15) { hay(compose, "Bienvenido") && hay(compose, "Tu servicio está activo.") && hay(compose, "OK LEER") }
        // Up from the live row past the accesses to the strip, OK: the notice's detail; OK on «Entendido» closes it, and
        // the notice, read, leaves the strip.
        tecla(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP)
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 5) { hay(compose, "Entendido") && hay(compose, "Tu servicio está activo.") }
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 5) { !hay(compose, "Entendido") && !hay(compose, "Bienvenido") && hay(compose, ArranqueDePrueba.TEXTO_DEL_INICIO) }
    }
}
